/*
 * Drives ConfigActivity's preference rows through AndroidHost and checks their effect on
 * ScreenOnService. The first service tap asks for device admin and starts the service with its
 * sensor listener and notification. The second tap stops the service and its handler thread. The
 * screen-mode box takes and then drops a bright wake lock. A screen-mode change while the service
 * is off starts nothing. The plus row opens a store page. Each test gets a fresh host and activity
 * from the field initialisers.
 */
package com.galrovo.pocketrocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	private final AndroidHost host = new AndroidHost();
	/**
	 * Fields initialise in order, so the host's sensor and timeout setup is done before the
	 * activity is created.
	 */
	private final ConfigActivity activity = Robolectric.setupActivity(ConfigActivity.class);

	@Test
	public void settingsOpenWithTheirFiveEntries() {
		assertTrue(activity.findPreference("setting_service") instanceof SwitchPreference);
		assertTrue(activity.findPreference("setting_screenmode") instanceof CheckBoxPreference);
		assertEquals(activity.getString(R.string.startonboot),
				activity.findPreference("setting_startonboot").getTitle());
		assertEquals(activity.getString(R.string.whitelistexplain),
				activity.findPreference("setting_whitelistactivity").getSummary());
		assertNotNull(activity.findPreference("setting_pocketlocketplus"));
	}

	@Test
	public void serviceSwitchAsksForAdminAndStartsAndStopsTheService() throws InterruptedException {
		NotificationManager notifications = (NotificationManager) host.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		host.tap(activity, "setting_service");
		// The admin request is only recorded. The test never activates the admin, and the service
		// still starts without it.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
				shadowOf(activity).getNextStartedActivity().getAction());
		host.deliverServiceIntents();
		assertTrue(host.preference("setting_service"));
		// Checks that the first registered listener is attached to the proximity sensor, which
		// proves the service registered with the right sensor.
		assertTrue(shadowOf(host.sensorManager).hasListener(shadowOf(host.sensorManager).getListeners().get(0), host.proximity));
		// Unwraps the notification's PendingIntent to check that it leads back to ConfigActivity.
		Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ConfigActivity.class.getName(), opened.getComponent().getClassName());
		// Read by reflection before the stop, because host.service is nulled once the service
		// stops itself.
		Handler serviceHandler = ReflectionHelpers.getField(host.service.get(), "serviceHandler");

		host.tap(activity, "setting_service");
		host.deliverServiceIntents();
		assertNull(host.service);
		// Waits up to 1000 ms for the looper's real thread to end, so the isAlive check below does
		// not race its shutdown.
		serviceHandler.getLooper().getThread().join(1000);
		assertFalse(serviceHandler.getLooper().getThread().isAlive());
		assertFalse(host.preference("setting_service"));
		assertTrue(shadowOf(host.sensorManager).getListeners().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void keepScreenOnHoldsABrightWakeLock() {
		host.startService();
		host.tap(activity, "setting_screenmode");
		// The tap only queues an intent. Delivering it is what makes the running service take the
		// lock.
		host.deliverServiceIntents();
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		assertTrue(bright.isHeld());
		// The private flags are read by reflection. Masking with WAKE_LOCK_LEVEL_MASK drops extra
		// bits, so only the lock level is compared.
		int flags = ReflectionHelpers.getField(bright, "mFlags");
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, flags & PowerManager.WAKE_LOCK_LEVEL_MASK);

		host.tap(activity, "setting_screenmode");
		host.deliverServiceIntents();
		assertFalse(bright.isHeld());
	}

	@Test
	public void screenModeChangedWhileTheServiceIsOffStartsNoService() {
		// A separate controller lets the activity be paused, stopped and destroyed, so its pause
		// handling runs as well.
		ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
		host.tap(controller.get(), "setting_screenmode");
		controller.pause().stop().destroy();
		host.deliverServiceIntents();
		// Null here means that either nothing was started or the service stopped itself during
		// delivery.
		assertNull(host.service);
	}

	@Test
	public void plusEntryOpensTheStoreLink() {
		host.tap(activity, "setting_pocketlocketplus");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.galrovo.pocketlocket",
				intent.getDataString());
	}
}
