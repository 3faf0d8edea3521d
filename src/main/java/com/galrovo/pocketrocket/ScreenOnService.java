/*
 * Background service that moves start requests onto its own handler thread: onStartCommand turns
 * the intent action and extras into a Message, and ServiceHandler routes it to the screen,
 * proximity, mode and notification handlers. Those handlers share one WakeLockHolder and are built
 * once in onCreate. onCreate and START_SERVICE both apply the stored screen mode, START_SERVICE
 * also sets the stored service flag, and onDestroy clears it and tears everything down. The static
 * changeServiceState methods are the entry point other components use.
 */
package com.galrovo.pocketrocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.galrovo.pocketrocket.handler.ModeChangeHandler;
import com.galrovo.pocketrocket.handler.NotificationHandler;
import com.galrovo.pocketrocket.handler.ProximityStatusHandler;
import com.galrovo.pocketrocket.handler.ScreenStatusHandler;
import com.galrovo.pocketrocket.handler.WakeLockHolder;

public class ScreenOnService extends Service {

	private static final String TAG = ScreenOnService.class.getSimpleName();
	public static final String EXTRA_ARGS = "arguments";

	private ServiceHandler serviceHandler;
	private ScreenBroadcastReceiver screenBroadCastReceiver;
	private NotificationHandler notificationHandler;
	private WakeLockHolder wakeLockHolder;
	private ModeChangeHandler modeChangeHandler;
	private ProximityStatusHandler proximityStatusHandler;
	private ScreenStatusHandler screenStatusHandler;

	@Override
	public void onCreate() {
		initHandlers();
		screenBroadCastReceiver = new ScreenBroadcastReceiver();
		registerListeners();
		setInitialMode();
		Log.i(TAG, "RecordService: Hello!");
	}

	private void registerListeners() {
		registerReceiver(screenBroadCastReceiver,
				ScreenBroadcastReceiver.filter());
	}

	private void initHandlers() {
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		Looper serviceLooper = thread.getLooper();
		// The handler runs on the background thread's looper, so actions are handled there one at
		// a time in arrival order.
		serviceHandler = new ServiceHandler(serviceLooper);
		notificationHandler = new NotificationHandler(this);
		wakeLockHolder = new WakeLockHolder(this);
		modeChangeHandler = new ModeChangeHandler(this, wakeLockHolder);
		proximityStatusHandler = new ProximityStatusHandler(wakeLockHolder,
				modeChangeHandler, this);
		screenStatusHandler = new ScreenStatusHandler(wakeLockHolder,
				modeChangeHandler, proximityStatusHandler);
		// The proximity and screen handlers refer to each other, so the link is set after both
		// exist.
		proximityStatusHandler.setScreenStatusHandler(screenStatusHandler);

	}

	private void releaseHandlers() {
		wakeLockHolder.releaseWakeLock(false);
		notificationHandler.cancelNotification();
		// Ends the handler thread; messages still queued are dropped.
		serviceHandler.getLooper().quit();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags,
			int startId) {
		dispatchMessage(intent);
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which dispatchMessage ignores.
		return START_STICKY;
	}

	private void dispatchMessage(Intent intent) {
		if (intent != null && intent.getAction() != null) {
			Log.i(TAG, "action received: " + intent.getAction());
			sendMessageToHandler(intent.getAction(), intent.getExtras());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper serviceLooper) {
			super(serviceLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the action name; an action matching no branch is dropped.
			if (msg.obj.equals(Action.SCREEN_ON.toString())) {
				screenStatusHandler.handleScreenStatus(true);
			} else if (msg.obj.equals(Action.START_SERVICE.toString())) {
				ConfigActivity.setServicePreference(ScreenOnService.this, true);
				proximityStatusHandler.startProximity();
				notificationHandler.postNotification();
				setInitialMode();
			} else if (msg.obj.equals(Action.STOP_SERVICE.toString())) {
				proximityStatusHandler.stopProximity();
				stopSelf();
			} else if (msg.obj.equals(Action.SCREEN_OFF.toString())) {
				screenStatusHandler.handleScreenStatus(false);
			} else if (msg.obj.equals(Action.MODE_CHANGED.toString())) {
				// Gets the whole message, so the handler can read the EXTRA_ARGS array from its
				// data bundle.
				modeChangeHandler.handleModeChanged(msg);
			} else if (msg.obj.equals(Action.WHITE_LIST_CHANGED.toString())) {
				proximityStatusHandler.initWhiteList(ScreenOnService.this);
			}
		}
	}

	private void setInitialMode() {
		boolean selectedMode = ConfigActivity.getSelectedMode(this);
		Log.d(TAG, "Selected Mode: " + selectedMode);
		modeChangeHandler.handleModeChanged(selectedMode);
	}

	private void sendMessageToHandler(String action, Bundle extras) {
		Message message = serviceHandler.obtainMessage();
		// Extras are attached as the message data; they may be null for intents sent without
		// extras.
		message.setData(extras);
		message.obj = action;
		serviceHandler.sendMessage(message);
	}

	@Override
	public void onDestroy() {
		// Cleared first, so the settings screen and boot receiver see the service as off.
		ConfigActivity.setServicePreference(this, false);
		unregisterListeners();
		releaseHandlers();
		Log.i(TAG, "RecordService: Goodbye!");
		super.onDestroy();
	}

	private void unregisterListeners() {
		unregisterReceiver(screenBroadCastReceiver);
	}

	public static enum Action {
		/**
		 * Constant names are the intent action strings compared in ServiceHandler, so renaming one
		 * changes what senders and the handler agree on.
		 */
		SCREEN_ON, SCREEN_OFF, STOP_SERVICE, START_SERVICE, MODE_CHANGED, WHITE_LIST_CHANGED,
	}

	public static void changeServiceState(Context context, Action action,
			String[] arguments) {
		Intent intent = new Intent(context, ScreenOnService.class);
		intent.setAction(action.toString());
		intent.putExtra(ScreenOnService.EXTRA_ARGS, arguments);
		context.startService(intent);
	}

	public static void changeServiceState(Context context, Action action) {
		// An empty array keeps EXTRA_ARGS present on every intent built here.
		changeServiceState(context, action, new String[] {});

	}

}
