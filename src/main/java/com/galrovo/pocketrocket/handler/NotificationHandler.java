/*
 * Posts and removes the service's ongoing status notification. postNotification builds a titled
 * notification with the launcher icon that cannot be cleared and whose tap opens ConfigActivity,
 * replacing any earlier one under a fixed id. cancelNotification clears every notification of the
 * app. Both catch all exceptions, so a failure to reach the notification manager never propagates
 * to the service.
 */
package com.galrovo.pocketrocket.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galrovo.pocketrocket.ConfigActivity;
import com.galrovo.pocketrocket.R;
import com.galrovo.pocketrocket.ScreenOnService;

public class NotificationHandler {

	private static final String TAG = NotificationHandler.class.getSimpleName();

	private ScreenOnService service;

	public NotificationHandler(ScreenOnService service) {
		this.service = service;
	}

	public void cancelNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
			// not important
		}

	}

	public void postNotification() {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(service).setContentTitle(
					service.getString(R.string.service_running)).setContentText("").setContentIntent(
					createPendingActivityIntent()).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(
					false);

			Notification notification = builder.build();

			// FLAG_NO_CLEAR keeps the notification through the user's clear-all action.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			NotificationManager notificationManager = (NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Cancelling first means a second post under id 123452 replaces the earlier
			// notification instead of updating it in place.
			notificationManager.cancel(123452);
			notificationManager.notify(123452, notification);
		} catch (Exception e) {
			Log.d(TAG, Log.getStackTraceString(e));
		}
	}

	private PendingIntent createPendingActivityIntent() {
		Intent notifyIntent = new Intent(service, ConfigActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context.
		// FLAG_UPDATE_CURRENT lets later calls reuse the same pending intent for request code 0.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(service, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
