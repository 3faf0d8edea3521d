/*
 * Single static factory that wraps a persistable whitelist in the adapter that renders its rows.
 */
package com.galrovo.pocketrocket.whitelist;

import android.app.Activity;

public abstract class ListAdapterFactory {
	
	public static WhiteListItemAdapter createWhiteListItemAdapter( Activity context, PersistableList<WhiteListItem> whiteListItems){
		return new WhiteListItemAdapter(context, whiteListItems);
	}

}
