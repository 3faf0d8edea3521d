/*
 * Tracks a boolean keep-screen-on mode and changes the shared wake lock only when that mode
 * actually flips. Switching on acquires a full-bright lock. Switching off releases any held lock,
 * then briefly takes a dim lock and releases that too. Messages carry the new mode as the first
 * string of the bundle's EXTRA_ARGS array, parsed as a boolean.
 */
package com.galrovo.pocketrocket.handler;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galrovo.pocketrocket.ScreenOnService;

/**
 * Handles the mode changes.
 * 
 */
public class ModeChangeHandler {

	private ScreenOnService service;

	private WakeLockHolder wakeLockHolder;

	private boolean mode;

	public ModeChangeHandler(ScreenOnService service, WakeLockHolder wakeLockHolder) {
		this.wakeLockHolder = wakeLockHolder;
		this.service = service;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	private void setMode(boolean mode) {
		this.mode = mode;
	}

	public String getWakeLockMode(int resId) {
		return service.getString(resId);
	}

	/**
	 * @return the mode
	 */
	public boolean isKeepScreenOn() {
		return mode;
	}

	public void handleModeChanged(boolean mode) {
		// Comparing with the previous value means repeated calls with the same mode neither
		// re-acquire nor release the lock.
		boolean previousMode = this.mode;
		setMode(mode);

		if (previousMode != this.mode) {
			Log.d("DEBUG", "condition handleModeChanged");
			wakeLockHolder.releaseWakeLock(false);

			if (!mode) {

				// make a dimmed screen immediately, then turn off
				wakeLockHolder.aquireWakeLock(WakeLockHolder.getDimWakeLockFlag());
				wakeLockHolder.releaseWakeLock(false);

			} else {
				wakeLockHolder.aquireWakeLock(WakeLockHolder.getFullBrightWakeLockFlag());

			}
		}
	}

	public void handleModeChanged(Message msg) {
		final Bundle bundle = msg.getData();
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
		// string, including null, sets the mode to false.
		handleModeChanged(Boolean.parseBoolean(bundle.getStringArray(ScreenOnService.EXTRA_ARGS)[0]));
	}

}
