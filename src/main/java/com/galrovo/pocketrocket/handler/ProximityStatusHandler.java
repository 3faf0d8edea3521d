/*
 * Listens to the default proximity sensor and reduces its readings to two values, 5 for far and 0
 * for near. On each change it decides on a background thread whether to turn the screen off or
 * back on. A near value that lasts SWIPE_TIME, while no call is active or ringing and no
 * whitelisted app is running, releases the shared wake lock and locks the device. A far value
 * while the linked ScreenStatusHandler reports the screen off asks it to switch the screen on. The
 * whitelist loads on its own thread under lock, so whitelist checks wait until loading finishes.
 */
package com.galrovo.pocketrocket.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.galrovo.pocketrocket.R;
import com.galrovo.pocketrocket.whitelist.ApplicationWhiteList;
import com.galrovo.pocketrocket.whitelist.PackageUtils;

public class ProximityStatusHandler implements SensorEventListener {

	private int proximityValue;

	private boolean accurate;

	private SensorManager sensorManager;

	private TelephonyManager telephonyManager;

	private AudioManager audioManager;

	private ActivityManager activityManager;

	private Sensor proximity;

	private long timer = 0;

	private Context service;

	private WakeLockHolder wakeLockHolder;

	private ScreenStatusHandler screenStatusHandler;

	private Object lock = new Object();

	private ApplicationWhiteList whiteList;

	public ProximityStatusHandler(WakeLockHolder wakeLockHolder, ModeChangeHandler modeChangeHandler,
			Context service) {
		this.wakeLockHolder = wakeLockHolder;
		this.service = service;

		// init services
		sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);

		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Starting at 5 (far) means the first near reading counts as a change, while a first far
		// reading does not.
		proximityValue = 5;
		accurate = true;
		initWhiteList(service);

	}

	public void initWhiteList(final Context service) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {

					whiteList = new ApplicationWhiteList(service);
					whiteList.readFromLocalStorage();
				}
			}
		}).start();
	}

	private boolean isCallActiveOrRinging() {

		// A call counts as busy when the audio mode is in-call or the telephony state is ringing.
		return audioManager.getMode() == AudioManager.MODE_IN_CALL
				|| telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}

	private boolean isWhiteListedAppRunning() {
		// Waits for a whitelist load in progress, which holds lock.
		synchronized (lock) {
			return PackageUtils.isWhiteListedAppRunning(activityManager, whiteList);
		}
	}

	public void stopProximity() {
		sensorManager.unregisterListener(this, proximity);
	}

	public void startProximity() {
		sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * @param proximityValue
	 *            the proximityValue to set
	 */
	private void setProximityValue(int proximityValue) {
		this.proximityValue = proximityValue;
	}

	public boolean isProximityNear() {
		return proximityValue == 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Any positive distance maps to far. Zero or less maps to near only when the timeout
		// setting and the sensor accuracy allow it; otherwise the reading is dropped and the
		// stored value stays unchanged.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// far
			if (event.values[0] > 0) {
				handleProximityValueChanged(5);
			} else if (event.values[0] <= 0 && noFactoryResetNeededAfterTurningOff(event)) {
				handleProximityValueChanged(0);
			}
		}
	}

	/**
	 * Returns true only when the sensor is not flagged unreliable and the system screen-off
	 * timeout is positive. Each failing condition shows its own toast. A missing setting leaves
	 * timeout at 0, so the result is false.
	 */
	private boolean noFactoryResetNeededAfterTurningOff(SensorEvent event) {
		int timeout = 0;
		try {
			timeout = Settings.System
					.getInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			if (timeout <= 0) {
				showToast(R.string.screentimeout_bad);
			}

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (!accurate) {
			showToast(R.string.proximity_bad);
		}

		return accurate && timeout > 0;
	}

	private void showToast(final int resId) {
		// Posting to the main looper lets this be called from any thread, because a toast needs a
		// looper thread.
		new Handler(service.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(service, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void handleProximityValueChanged(int value) {
		// Only a real change starts a worker thread, so a stream of identical readings is ignored.
		if (value != proximityValue) {
			setProximityValue(value);
			conditionallyTurnOffScreenInNewThread();
		}
	}

	private void conditionallyTurnOffScreenInNewThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isProximityNear()) {

					if (!isCallActiveOrRinging()
							&& !isWhiteListedAppRunning()) {
						Log.d("DEBUG", "condition isProximityNear");
						releaseAfterShortTimeout();
					}
				} else {
					// screenStatusHandler is injected after construction, so a far reading before
					// setScreenStatusHandler does nothing.
					if (screenStatusHandler != null && !screenStatusHandler.isScreenOn()) {
						screenStatusHandler.handleScreenStatus(true);
					}
				}
			}
		}).start();
	}

	private void releaseAfterShortTimeout() {
		// Polls every 100 ms for up to SWIPE_TIME (800 ms). For example, if the sensor is covered
		// and then uncovered 300 ms later, a check soon after sees far and returns without
		// releasing the lock.
		timer = System.currentTimeMillis();

		while (System.currentTimeMillis() - timer < WakeLockHolder.SWIPE_TIME) {
			// sensor no longer covered, keep the screen on
			if (!isProximityNear()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Rechecked after the loop because the sensor may have been uncovered during the last
		// sleep.
		if (isProximityNear()) {
			wakeLockHolder.releaseWakeLock(true);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// Every status except unreliable counts as accurate. The flag is read by
			// noFactoryResetNeededAfterTurningOff for later near readings.
			accurate = accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE;
		}

	}

	public void setScreenStatusHandler(ScreenStatusHandler screenStatusHandler) {
		this.screenStatusHandler = screenStatusHandler;
	}

}
