/*
 * Installs two fake apps, ticks one in WhiteListActivity, and checks three things: the tick is
 * saved, the ticked app heads the list when it is reopened, and a covered sensor does not lock
 * while that app is the base of the running task. open() goes through ConfigActivity's row, so the
 * whitelist starts from the same intent the settings send.
 */
package com.galrovo.pocketrocket.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovo.pocketrocket.AndroidHost;
import com.galrovo.pocketrocket.ConfigActivity;
import com.galrovo.pocketrocket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

	private final AndroidHost host = new AndroidHost();

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The rows show this label, so the test can match rows by Alpha and Beta.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/** Opens the whitelist from the settings and waits until its rows are filled. */
	private ActivityController<WhiteListActivity> open() throws InterruptedException {
		ConfigActivity config = Robolectric.setupActivity(ConfigActivity.class);
		host.tap(config, "setting_whitelistactivity");
		ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(
				WhiteListActivity.class, shadowOf(config).getNextStartedActivity()).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listViewWhite);
		// The rows fill asynchronously. This polls every 100 ms for at most 50 tries, about 5 s,
		// until the first row has text, and then returns either way.
		for (int i = 0; i < 50 && row(list, 0).getText().length() == 0; i++) {
			Thread.sleep(100);
			host.idle();
		}
		return controller;
	}

	private TextView row(ListView list, int position) {
		// getChildAt counts visible child views. These match list positions here only because the
		// list is short and not scrolled.
		return (TextView) list.getChildAt(position).findViewById(R.id.textViewPackageName);
	}

	@Test
	public void aTickedAppIsSavedAndStopsThePocketLock() throws Exception {
		install("org.example.alpha", "Alpha");
		install("org.example.beta", "Beta");
		host.activateAdmin();
		host.startService();

		ActivityController<WhiteListActivity> controller = open();
		ListView list = (ListView) controller.get().findViewById(R.id.listViewWhite);
		assertEquals("Alpha", row(list, 0).getText().toString());
		View beta = list.getChildAt(1);
		assertEquals("Beta", row(list, 1).getText().toString());
		((CheckBox) beta.findViewById(R.id.checkBoxListed)).performClick();
		// Closing runs onPause, which saves the list and, since the service is on, queues
		// WHITE_LIST_CHANGED. The next line delivers that intent.
		controller.pause().stop().destroy();
		host.deliverServiceIntents();

		list = (ListView) open().get().findViewById(R.id.listViewWhite);
		// Beta now heads the list, so ticked apps come before unticked ones.
		assertEquals("Beta", row(list, 0).getText().toString());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBoxListed)).isChecked());

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The running task's base activity belongs to the ticked package.
		task.baseActivity = new ComponentName("org.example.beta", "org.example.beta.Main");
		ActivityManager activityManager = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(task));
		host.sensor(0f);
		host.waitPastSwipeWindow();
		// The screen stays unlocked even though the admin is active and the sensor was covered
		// past the window.
		assertFalse(host.keyguard.isKeyguardLocked());
	}
}
