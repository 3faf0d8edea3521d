/*
 * Checks boot handling against setting_startonboot. With it off, a boot starts nothing. With it
 * on, a boot opens ConfigActivity and the service turns on. Once setting_service is on, a later
 * boot only sends START_SERVICE.
 */
package com.galrovo.pocketrocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BootLoaderTest {

	private final AndroidHost host = new AndroidHost();

	private void boot() {
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the queued receiver work before the test asserts.
		host.idle();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAsked() {
		ShadowApplication app = shadowOf(host.app);
		boot();
		assertNull(app.getNextStartedService());
		assertNull(app.getNextStartedActivity());

		host.setPreference("setting_startonboot", true);
		boot();
		assertEquals(ConfigActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// Delivering the intents sets setting_service to true, and that is what makes the next
		// boot take the quiet path.
		host.deliverServiceIntents();
		assertTrue(host.preference("setting_service"));

		// Running before the restart: the settings stay closed.
		boot();
		assertEquals(ScreenOnService.Action.START_SERVICE.toString(), app.getNextStartedService().getAction());
		assertNull(app.getNextStartedActivity());
	}
}
