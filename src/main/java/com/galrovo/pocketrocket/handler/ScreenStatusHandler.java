/*
 * Keeps a screen-on flag and reacts to screen on/off events using the proximity state and the
 * keep-screen-on mode. A screen-on event while the sensor is covered releases the wake lock, locks
 * the device and marks the screen off. A screen-on event after being off starts a worker that
 * holds a full-bright lock while it watches the lock screen. A screen-off event only releases the
 * lock.
 */
package com.galrovo.pocketrocket.handler;

import android.util.Log;

public class ScreenStatusHandler {

	private static final String TAG = ScreenStatusHandler.class.getSimpleName();

	private boolean screenOn;

	private WakeLockHolder wakeLockHolder;

	private ModeChangeHandler modeChangeHandler;

	private ProximityStatusHandler proximityStatusHandler;

	private long timer = 0;

	private Object lock = new Object();

	public ScreenStatusHandler(WakeLockHolder wakeLockHolder, ModeChangeHandler modeChangeHandler,
			ProximityStatusHandler proximityStatusHandler) {
		this.wakeLockHolder = wakeLockHolder;
		this.modeChangeHandler = modeChangeHandler;
		this.proximityStatusHandler = proximityStatusHandler;
		// The flag starts true, so a first screen-on event with the sensor uncovered starts no
		// worker.
		setScreenOn(true);
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	/**
	 * @param screenOn
	 *            the screenOn to set
	 */
	private void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public void handleScreenStatus(boolean screenOn) {
		boolean alreadyOn = this.screenOn;
		setScreenOn(screenOn);

		if (screenOn) {
			if (proximityStatusHandler.isProximityNear()) {
				wakeLockHolder.releaseWakeLock(true);
				setScreenOn(false);
			} else if (!alreadyOn) {
				turnOffScreenConditionallyInNewThread();
			}
		} else if (!screenOn) {
			wakeLockHolder.releaseWakeLock(false);
		}
	}

	private void turnOffScreenConditionallyInNewThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// lock serialises the workers, so two overlapping screen-on events cannot
				// interleave their acquire and release calls.
				synchronized (lock) {
					Log.d(TAG, "turnOffScreenConditionallyInNewThread " + screenOn);

					wakeLockHolder.aquireWakeLock(WakeLockHolder.getFullBrightWakeLockFlag());

					// mustAbortScreenOff returns true once the keyguard is gone, polling without
					// sleep for up to LOCK_SCREEN_TIMEOUT (4000 ms). The lock is kept only when
					// the keyguard went away and keep-screen-on mode is set; in every other case
					// it is released.
					if (mustAbortScreenOff()) {
						if (!modeChangeHandler.isKeepScreenOn()) {
							Log.d(TAG, "mode_default");
							wakeLockHolder.releaseWakeLock(false);
						}
					} else {
						wakeLockHolder.releaseWakeLock(false);
					}
				}
			}
		}).start();
	}

	private boolean mustAbortScreenOff() {
		// wait up to WakeLockHolder#LOCK_SCREEN_TIMEOUT milliseconds for the
		// lock screen to be dismissed

		timer = System.currentTimeMillis();
		while (System.currentTimeMillis() - timer < WakeLockHolder.LOCK_SCREEN_TIMEOUT) {

			if (!wakeLockHolder.isLockScreenPresent()) {
				return true;
			}
		}
		return false;
	}
}
