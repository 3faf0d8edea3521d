/*
 * On boot, when the start-on-boot setting is on, starts the screen service and, if the stored
 * service flag was off beforehand, also opens the settings screen so the user can act on the lock
 * admin.
 */
package com.galrovo.pocketrocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootLoader extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (defaultSharedPreferences.getBoolean("setting_startonboot", false)) {
			// Read before the START_SERVICE request, since the service sets this flag to true once
			// it handles that action; reading afterwards could hide the earlier state.
			boolean serviceRunning = defaultSharedPreferences.getBoolean(
					"setting_service", false);
			ScreenOnService.changeServiceState(context,
					ScreenOnService.Action.START_SERVICE);
			startConfigActivityIfLockAdminWasReleasedBeforeRestart(context,
					serviceRunning);
		}
	}

	/**
	 * Opens the settings when the service was not active before the restart,
	 * so the lock admin can be granted again.
	 */
	private void startConfigActivityIfLockAdminWasReleasedBeforeRestart(
			Context context, boolean serviceRunning) {
		if (!serviceRunning) {
			Intent newIntent = new Intent(context, ConfigActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);			
		}		
	}

}
