/*
 * Serializable record of one app: its display name, its package name, and whether it is checked.
 */
package com.galrovo.pocketrocket.whitelist;

import java.io.Serializable;

public class WhiteListItem implements Serializable {

	public WhiteListItem(String name, String packageName, boolean checked) {
		this.name = name;
		this.packageName = packageName;
		this.checked = checked;
	}

	public String name;

	public String packageName;

	public boolean checked;

	/**
	 * Fixed id so saved lists stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

}
