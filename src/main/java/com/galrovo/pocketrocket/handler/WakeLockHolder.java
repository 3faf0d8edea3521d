/*
 * Owns the single screen wake lock shared by the handlers, plus the device-admin lock used to turn
 * the screen off at once. Acquire creates a new lock only when none is held. Release drops the
 * lock and, if asked and the app is an active device admin, calls lockNow. Both are synchronized,
 * so the other handlers' worker threads cannot interleave them. The constants are timing limits in
 * milliseconds used by those handlers.
 */
package com.galrovo.pocketrocket.handler;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.galrovo.pocketrocket.ConfigActivity;
import com.galrovo.pocketrocket.ScreenOnService;

public class WakeLockHolder {

	private static final String TAG = WakeLockHolder.class.getSimpleName();

	private PowerManager.WakeLock wakeLock;

	private ScreenOnService service;

	private PowerManager pm;

	private DevicePolicyManager devicePolicyManager;

	/**
	 * time needed to make a swipe
	 */
	public static final int SWIPE_TIME = 800;

	public static final int MIN_SCREEN_TIMEOUT = 350;

	public static final int DEFAULT_SCREEN_TIMEOUT = 30000;

	public static final int LOCK_SCREEN_TIMEOUT = 4000;

	public WakeLockHolder(ScreenOnService service) {
		this.service = service;
		devicePolicyManager = (DevicePolicyManager) service
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public synchronized void releaseWakeLock(boolean turnOffImmediately) {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				Log.d("DEBUG", "releasing wakelock");
				wakeLock.release();
			}
		} catch (Exception e) {
			Log.d(TAG, Log.getStackTraceString(e));
		}

		// Without an active device admin, turnOffImmediately has no effect, and the screen follows
		// its normal timeout once the lock is gone.
		if (isAdminActive() && turnOffImmediately) {
			Log.d("DEBUG", "immediately turning off");

			devicePolicyManager.lockNow();
		}
	}

	public synchronized void aquireWakeLock(int flag) {
		// A lock that is already held is kept and the new flag is ignored; for example, a dim
		// request while a bright lock is held keeps the bright one.
		if (wakeLock == null || !wakeLock.isHeld()) {
			Log.d("DEBUG", "aquire wake lock");
			wakeLock = getPowerManager().newWakeLock(flag, TAG);
			// Turning off reference counting means a single release drops the lock no matter how
			// often acquire ran.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}

	}
	
	public synchronized boolean isWakeLockAquired() {
		return wakeLock != null && wakeLock.isHeld();
	}

	public static int getFullBrightWakeLockFlag() {
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. ON_AFTER_RELEASE
		// resets the user-activity timer on release, so the screen stays lit a little longer
		// afterwards.
		return PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
	}

	public static int getDimWakeLockFlag() {
		return PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
	}

	private PowerManager getPowerManager() {
		if (pm == null) {
			pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

		}
		return pm;
	}

	private boolean isAdminActive() {

		return devicePolicyManager.isAdminActive(ConfigActivity
				.getDeviceAdminComponentName(service));
	}
	
	public boolean isLockScreenPresent() {
		KeyguardManager keyguardManager = (KeyguardManager) service
				.getSystemService(Context.KEYGUARD_SERVICE);
		
		// Reports whether the keyguard currently restricts input; ScreenStatusHandler polls this
		// to detect the lock screen.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

}
