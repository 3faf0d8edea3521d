/*
 * Device admin receiver with no overrides, named when requesting or removing admin rights.
 */
package com.galrovo.pocketrocket;

import android.app.admin.DeviceAdminReceiver;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver {

}
