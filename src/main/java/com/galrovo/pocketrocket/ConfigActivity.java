/*
 * Settings screen whose preference listeners, attached on each resume, turn user changes into
 * service intents. Enabling the service setting asks for device admin rights and starts the
 * service; disabling it removes the admin and stops the service. A mode toggle goes out at once as
 * MODE_CHANGED when the service flag is set, and otherwise stays pending for onDestroy. Static
 * helpers share the same preference keys with the service and the boot receiver.
 */
package com.galrovo.pocketrocket;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.galrovo.pocketrocket.whitelist.WhiteListActivity;

public class ConfigActivity extends PreferenceActivity {

	public static final int PROXIMITY_SCREEN_OFF_TIMEOUT = 1;
	/**
	 * Set by the mode listener and cleared once MODE_CHANGED is sent; changeConfig sends nothing
	 * while it is false.
	 */
	private boolean changeModeOnDestroy = false;
	/**
	 * Last value chosen for setting_screenmode, sent as the single string argument of
	 * MODE_CHANGED.
	 */
	private boolean alwaysOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFromResourceDependingOnSDK();
	}

	@SuppressWarnings("deprecation")
	private void loadFromResourceDependingOnSDK() {
		// Below level 14 the old layout is used; from 14 on, any exception from the newer layout
		// falls back to the old one.
		if (Build.VERSION.SDK_INT < 14) {
			addPreferencesFromResource(R.xml.preferences_old);
		} else {
			try {
				addPreferencesFromResource(R.xml.preferences);
			} catch (Exception e) {
				addPreferencesFromResource(R.xml.preferences_old);
			}
		}
	}

	private void initWhiteListPreference() {
		Preference whiteListPreference = findPreference("setting_whitelistactivity");
		whiteListPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startWhiteListActivity();
						return false;
					}

					private void startWhiteListActivity() {
						Intent startWhiteListIntent = new Intent(
								ConfigActivity.this, WhiteListActivity.class);
						startActivity(startWhiteListIntent);
					}
				});
	}

	private void initServicePreference() {
		Preference servicePreference = findPreference("setting_service");
		servicePreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean serviceState = (Boolean) newValue;
						if (serviceState) {
							// The admin prompt is only started here; the service start that
							// follows does not wait for the user's answer.
							initAdmin();
							ScreenOnService.changeServiceState(
									ConfigActivity.this,
									ScreenOnService.Action.START_SERVICE);
						} else {
							releaseAdmin();
							ScreenOnService.changeServiceState(
									ConfigActivity.this,
									ScreenOnService.Action.STOP_SERVICE);
						}
						return true;
					}
				});
	}

	private void releaseAdmin() {
		try {
			DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			// Any exception is reported with a long toast; the caller then stops the service
			// regardless.
			dpm.removeActiveAdmin(getDeviceAdminComponentName(this));
		} catch (Exception e) {
			Toast.makeText(this, R.string.admin_not_removed,
					Toast.LENGTH_LONG).show();
		}
	}

	private void initAdmin() {
		Intent in = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		in.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				getDeviceAdminComponentName(this));
		in.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"lock admin");
		startActivity(in);
	}

	public static void setServicePreference(Context context, boolean running) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isActive = defaultSharedPreferences.getBoolean(
				"setting_service", false);
		// Writes only on a change, e.g. stored false with running true commits true, while stored
		// true with running true does nothing; commit saves synchronously.
		if (isActive != running) {
			defaultSharedPreferences.edit()
					.putBoolean("setting_service", running).commit();
		}

	}

	private void initModePreference() {

		Preference modePreference = findPreference("setting_screenmode");
		modePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				alwaysOn = (Boolean) newValue;
				// If the service is off, the mode change stays pending until onDestroy.
				// Otherwise it is sent now and the flag is cleared, so onDestroy does not send it
				// twice.
				changeModeOnDestroy = true;

				// Reads the stored service flag, which the service itself sets on START_SERVICE
				// and clears in onDestroy.
				boolean enabled = getServicePreference(ConfigActivity.this);
				if (enabled) {
					changeConfig();
					changeModeOnDestroy = false;
				}
				return true;
			}
		});

	}

	public static boolean getServicePreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("setting_service", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; each setter replaces the previous listener
		// rather than adding another.
		initModePreference();
		initServicePreference();
		initWhiteListPreference();
		initPocketLocketPlusPreference();

	}

	private void initPocketLocketPlusPreference() {
		Preference pocketLocketPlusPreference = findPreference("setting_pocketlocketplus");
		pocketLocketPlusPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						redirectToPlayStore();
						return false;
					}

					private void redirectToPlayStore() {
						Intent appStoreIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.galrovo.pocketlocket"));
						startActivity(appStoreIntent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Sends a mode change that is still pending to a running service; a service that is off
		// reads the stored mode when it starts.
		if (getServicePreference(this)) {
			changeConfig();
		}
		super.onDestroy();
	}

	private void changeConfig() {
		// Guards both callers: the mode listener and onDestroy send only a change that is still
		// pending, so an unchanged mode sends no message.
		if (changeModeOnDestroy) {
			// The argument array holds one string, "true" or "false", from
			// String.valueOf(alwaysOn).
			ScreenOnService.changeServiceState(getBaseContext(),
					ScreenOnService.Action.MODE_CHANGED,
					new String[] { String.valueOf(alwaysOn) });
		}
	}

	public static ComponentName getDeviceAdminComponentName(Context context) {
		return new ComponentName(context, LockDeviceAdminReceiver.class);
	}

	public static boolean getSelectedMode(Context context) {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to false when the mode key was never stored; the service passes this value to
		// its mode handler on create and on START_SERVICE.
		return defaultSharedPreferences.getBoolean("setting_screenmode", false);
	}

}
