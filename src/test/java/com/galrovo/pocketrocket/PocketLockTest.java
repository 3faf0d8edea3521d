/*
 * Checks when covering the proximity sensor locks the screen. Covering it past the swipe window
 * locks. A quick cover and uncover does not. An active call or a zero screen timeout prevents the
 * lock, and the zero timeout also shows a toast. The last test checks that screen broadcasts drop
 * the bright wake lock and make the service act on a sensor still reading covered.
 */
package com.galrovo.pocketrocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PocketLockTest {

	private final AndroidHost host = new AndroidHost();

	/** With the admin active and the service started, covers the sensor past the swipe window. */
	private boolean lockedAfterCovering() throws InterruptedException {
		// The admin must be active before the sensor fires, because the last test shows that an
		// inactive admin leaves the screen unlocked.
		host.activateAdmin();
		host.startService();
		host.sensor(0f);
		host.waitPastSwipeWindow();
		return host.keyguard.isKeyguardLocked();
	}

	@Test
	public void coveredPastTheSwipeWindowLocksTheScreen() throws Exception {
		assertTrue(lockedAfterCovering());
	}

	@Test
	public void aSwipeInsideTheWindowDoesNotLock() throws Exception {
		host.activateAdmin();
		host.startService();
		host.sensor(0f);
		// 5 arrives right after 0, well inside the window, so it counts as a swipe past the
		// sensor.
		host.sensor(5f);
		host.waitPastSwipeWindow();
		assertFalse(host.keyguard.isKeyguardLocked());
	}

	@Test
	public void aCallStopsTheLock() throws Exception {
		((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
		assertFalse(lockedAfterCovering());
	}

	@Test
	public void aScreenTimeoutOfZeroStopsTheLockAndSaysSo() throws Exception {
		// Overrides the host's 30000 ms timeout.
		Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
		assertFalse(lockedAfterCovering());
		assertEquals(host.app.getString(R.string.screentimeout_bad), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenBroadcastsReachTheService() throws Exception {
		host.setPreference("setting_screenmode", true);
		host.startService();
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		assertTrue(bright.isHeld());
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.deliverServiceIntents();
		// The screen-off broadcast alone releases the bright lock.
		assertFalse(bright.isHeld());

		// Covered while the admin is inactive: the sensor alone cannot lock.
		host.sensor(0f);
		host.waitPastSwipeWindow();
		// Activating the admin does not lock by itself. The screen-on broadcast below makes the
		// service act on the sensor, which still reads covered.
		host.activateAdmin();
		assertFalse(host.keyguard.isKeyguardLocked());
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.deliverServiceIntents();
		assertTrue(host.keyguard.isKeyguardLocked());
	}
}
