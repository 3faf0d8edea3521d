/*
 * Static helpers over PackageManager and ActivityManager. They list installed package names,
 * resolve an app's label and icon, and check whether the front task belongs to a checked whitelist
 * entry. Lookup failures are swallowed and replaced by fallbacks: the package name for a label,
 * null for an icon, false for the running check.
 */
package com.galrovo.pocketrocket.whitelist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class PackageUtils {

    public static ArrayList<String> getInstalledApplicationsPackageNames(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        for (ApplicationInfo appInfo : getAppInfos(context)) {
            result.add(appInfo.packageName);
        }
        return result;
    }
    private static List<ApplicationInfo> getAppInfos(Context context){
        // GET_UNINSTALLED_PACKAGES also includes apps removed with their data kept, and
        // GET_META_DATA fills in each ApplicationInfo's meta-data.
        int mask = PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA;
        return context.getPackageManager().getInstalledApplications(mask);
    }
    private static ApplicationInfo getAppInfo(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Same flags as getAppInfos, so any package listed there can also be resolved here.
        int mask = PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA;
        return packageManager.getApplicationInfo(packageName,mask);
    }
    
	public static boolean isWhiteListedAppRunning(ActivityManager activityManager, ApplicationWhiteList appList) {
		try {
			// At most one task is requested, the most recent, so only the foreground app is
			// compared.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty()) {
				for (ActivityManager.RunningTaskInfo info : tasks) {
					// Returns true only when the base activity's package equals an entry's package
					// and that entry is checked. Reading the field directly means a never-loaded
					// list fails inside the try and ends in false.
					for (WhiteListItem currentlyTrackedAppAsWhiteListItem : appList.applicationList) {
						if (info.baseActivity.getPackageName().equals(currentlyTrackedAppAsWhiteListItem.packageName) && currentlyTrackedAppAsWhiteListItem.checked) {
							Log.d("DEBUG", "Whitelisted App running: " + currentlyTrackedAppAsWhiteListItem.packageName);
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a permission refusal from getRunningTasks, is logged and the
			// method answers false.
			Log.d("DEBUG", "error: " + Log.getStackTraceString(e));
		}
		return false;
	}

	public static Drawable getApplicationIcon(Context ctx,
			String packageString) {
		final PackageManager pm = ctx.getPackageManager();
		Drawable appIcon = null;
		try {
			// An unknown package leaves appIcon null, which AsyncListItemSetter treats as no icon
			// to set.
			appIcon = pm.getApplicationIcon(packageString);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appIcon;
	}
	
	// Falls back to the package name if the label can't be resolved
	public static String getApplicationName(Context context, String packageName) {
		// Starts as the package name, so a NameNotFoundException returns it unchanged.
		String result = packageName;
		try {
			final PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = getAppInfo(pm, packageName);
			result = pm.getApplicationLabel(ai).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
}
