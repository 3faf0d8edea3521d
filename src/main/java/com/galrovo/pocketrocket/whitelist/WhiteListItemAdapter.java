/*
 * Adapter for whitelist rows using R.layout.simple_layout. Each row is returned at once and filled
 * in later by an AsyncListItemSetter on a background thread.
 */
package com.galrovo.pocketrocket.whitelist;

import android.app.Activity;
import android.view.View;

import com.galrovo.pocketrocket.R;

public class WhiteListItemAdapter extends PersistableListAdapter<WhiteListItem> {

	public WhiteListItemAdapter(Activity context,
			PersistableList<WhiteListItem> applWhiteListItems) {
		super(context, applWhiteListItems, R.layout.simple_layout);
	}

	@Override
	protected View getModifiedView(View rowView, WhiteListItem value) {
		new AsyncListItemSetter(rowView, value, context).execute();
		return rowView;
	}

}
