/*
 * Rebuilds the whitelist from the apps installed on the device, sorts it, and saves it. A package
 * keeps its checked flag if the saved list had it checked. loadInitAndSaveChanges fixes the order:
 * read the saved list, build fresh items against it, replace the contents, sort, write back.
 */
package com.galrovo.pocketrocket.whitelist;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationWhiteList extends PersistableListImpl<WhiteListItem> {

	public ApplicationWhiteList(Context context) {
		super(context, ApplicationWhiteList.class.getSimpleName());
	}

	/**
	 * Reading must come before overwrite, because getItems takes its checked flags from the list
	 * just loaded. Apps no longer installed drop out, and newly installed ones arrive unchecked.
	 */
	public void loadInitAndSaveChanges() {
		readFromLocalStorage();
		overwrite(getItems());
		sort();
		saveToLocalStorage();
	}

	// Checked items first, then alphabetically by name
	private void sort() {
		Collections.sort(this.applicationList, new Comparator<WhiteListItem>() {
			
			@Override
			public int compare(WhiteListItem lhs, WhiteListItem rhs) {
				if(lhs.checked == rhs.checked){
					return lhs.name.compareToIgnoreCase(rhs.name);
				}else{
					// Example: a checked "Zeta" sorts before an unchecked "Alpha", since differing
					// flags return -1 when lhs is the checked one.
					return lhs.checked ? -1 : 1;
				}
			}
		});
	}
	
	private List<WhiteListItem> getCheckedItems(){
		List<WhiteListItem> result = new ArrayList<WhiteListItem>();
		for(WhiteListItem item : getEntities()){
			if(item.checked){
				result.add(item);
			}
		}
		return result;
	}
	
	private List<WhiteListItem> getItems() {
		List<WhiteListItem> result = new ArrayList<WhiteListItem>();
		ArrayList<String> installedApplicationsPackageNames = PackageUtils.getInstalledApplicationsPackageNames(context);
		addWhiteListItems(result, installedApplicationsPackageNames);
		return result;

	}

	private void addWhiteListItems(
			List<WhiteListItem> wlis,
			ArrayList<String> installedApplicationsPackageNames) {
		// Collected once from the loaded list, before overwrite replaces it, so each installed
		// package is matched against the saved checked items.
		List<WhiteListItem> checkedItems = getCheckedItems();
		for (String packageName : installedApplicationsPackageNames) {
			wlis.add(createWhiteListItem(checkedItems, packageName));
		}
	}

	private WhiteListItem createWhiteListItem(
			List<WhiteListItem> applicationsToWhiteList, String packageName) {
		// The name is re-resolved from the package manager on every rebuild, so label changes are
		// picked up.
		WhiteListItem item = new WhiteListItem(PackageUtils.getApplicationName(context, packageName),packageName,false);
			
		// Linear search by package name, so the cost grows with installed apps times checked
		// items; the first match marks the new item checked.
		for (WhiteListItem whiteListItem : applicationsToWhiteList) {
			if (item.packageName.equals(whiteListItem.packageName)) {
				item.checked = true;
				break;
			}
		}
		return item;
	}
}
