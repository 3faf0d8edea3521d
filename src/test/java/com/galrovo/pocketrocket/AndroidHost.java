/*
 * Sets up Android around ScreenOnService for the tests: it registers a proximity sensor, sets a
 * 30-second screen timeout, and replays the intents recorded by changeServiceState into one
 * Robolectric ServiceController. A test performs an action, then calls deliverServiceIntents or
 * idle so the queued looper work runs before it asserts. The service field is the shared state. It
 * is created on the first delivered intent and cleared when the service stops itself.
 */
package com.galrovo.pocketrocket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Android's part in the tests: hands the recorded startService intents to the one
 * ScreenOnService, runs its threads, and works the proximity sensor and the settings rows.
 */
public class AndroidHost {

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is made through ShadowSensor so tests can aim events at it and check which listeners
	 * are registered for it.
	 */
	public final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	public final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	public final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	/**
	 * Null while no service is running.
	 */
	public ServiceController<ScreenOnService> service;
	/**
	 * Keeps counting across every delivery, so each startCommand gets a new start id, as Android
	 * gives.
	 */
	private int startId;

	public AndroidHost() {
		shadowOf(sensorManager).addSensor(proximity);
		// 30000 ms is a nonzero timeout. PocketLockTest overrides it with 0 to test the refusal
		// path.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
	}

	public void activateAdmin() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(ConfigActivity.getDeviceAdminComponentName(app));
	}

	public boolean preference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
	}

	public void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Delivers every started service intent, as Android does, and stops a service that stopped itself. */
	public void deliverServiceIntents() {
		// Runs pending looper work first, so intents posted by handlers are recorded before the
		// loop drains them.
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// Built only once. Later intents go to the same instance, as Android keeps a
				// single service.
				service = Robolectric.buildService(ScreenOnService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
			idle();
			// After a stopSelf the controller is destroyed and dropped, so the next intent builds
			// a fresh service.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
	}

	public void startService() {
		ScreenOnService.changeServiceState(app, ScreenOnService.Action.START_SERVICE);
		deliverServiceIntents();
	}

	public void idle() {
		// Idles every known looper, including the service's handler thread, not only the main one.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	public void sensor(float value) {
		// Tests send 0 to cover the sensor and 5 to uncover it.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { value }).build());
	}

	/** Waits past the swipe window for the lock thread. */
	public void waitPastSwipeWindow() throws InterruptedException {
		// Sleeps 1500 ms of real time, because the lock thread runs on the real clock, not the
		// paused looper clock. The lock tests need the swipe window to be shorter than this.
		Thread.sleep(1500);
		idle();
	}

	/** Taps the settings row with the given key. */
	public void tap(PreferenceActivity activity, String key) {
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are compared by identity, because the adapter's items are the Preference
			// objects themselves.
			if (adapter.getItem(i) == activity.findPreference(key)) {
				// The click goes through the list's item click path, as a user tap does, so the
				// preference's own handling runs.
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}
}
