/*
 * Relays the system's screen on and off broadcasts to ScreenOnService as its SCREEN_ON and
 * SCREEN_OFF actions, and builds the IntentFilter that this receiver is registered with.
 */
package com.galrovo.pocketrocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the system's screen on and off broadcasts on to ScreenOnService.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	/**
	 * These two actions are the only ones onReceive checks for, so the filter and the branches
	 * below must be changed together.
	 */
	public static IntentFilter filter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action that reaches the receiver matches neither branch and is ignored.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			ScreenOnService.changeServiceState(context,
					ScreenOnService.Action.SCREEN_ON);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			ScreenOnService.changeServiceState(context,
					ScreenOnService.Action.SCREEN_OFF);
		}
	}

}
