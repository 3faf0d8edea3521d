package com.galrovo.pocketrocket.whitelist;

import android.app.Activity;

public abstract class ListAdapterFactory {
	
	/**
	 * This accepts any PersistableList of WhiteListItem, not only ApplicationWhiteList.
	 */
	public static WhiteListItemAdapter createPersistableStringAdapter( Activity context, PersistableList<WhiteListItem> persistableStringList){
		return new WhiteListItemAdapter(context, persistableStringList);
	}

}
