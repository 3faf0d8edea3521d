/*
 * Shows the whitelist in a ListView and saves it on every pause. The same ApplicationWhiteList
 * object is edited through the adapter and persisted by onPause. If the service preference is on,
 * onPause also tells ScreenOnService to reload the list.
 */
package com.galrovo.pocketrocket.whitelist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.galrovo.pocketrocket.ConfigActivity;
import com.galrovo.pocketrocket.R;
import com.galrovo.pocketrocket.ScreenOnService;

/**
 * Lists the installed apps; a checked app in front stops the pocket lock.
 */
public class WhiteListActivity extends Activity {

	private ApplicationWhiteList whiteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);
		whiteList = new ApplicationWhiteList(this);
		// This runs before the adapter is built, and the adapter is handed this same list object.
		whiteList.loadInitAndSaveChanges();
		ListView listView = (ListView) findViewById(R.id.listViewWhite);
		listView.setAdapter(ListAdapterFactory.createWhiteListItemAdapter(
				this, whiteList));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause, not only when the activity finishes, keeps the ticks if Android
		// kills the activity in the background.
		whiteList.saveToLocalStorage();
		// A service that is not running is not started just to reload the list.
		if (ConfigActivity.getServicePreference(this)) {
			ScreenOnService.changeServiceState(this,
					ScreenOnService.Action.WHITE_LIST_CHANGED);
		}
	}

}
