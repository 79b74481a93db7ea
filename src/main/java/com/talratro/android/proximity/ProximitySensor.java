package com.talratro.android.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.talratro.android.timer.Logger;

/**
 * Recognizes hand gestures over the proximity sensor and calls
 * {@link ProximityListener#onProximityDetected()}. Gesture 1 is one wave (near then far), 2 is
 * two waves, 3 is near held for the speed time; any other value acts as 1. A gesture counts only
 * if it completes within the speed time after its first near reading. Example with the default
 * 1500 ms and gesture 2: near 0, far 300, near 600, far 900 is recognized; the same ending at
 * 1600 ms is not. Times come from SystemClock.uptimeMillis, not from the event timestamp.
 */
public class ProximitySensor {

	private static final int GESTURE_TWO_WAVES = 2;
	private static final int GESTURE_HOLD = 3;
	private static final long VIBRATE_MS = 100;

	private Context context = null;
	private ProximityListener listener = null;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
	private Handler handler = null;
	private boolean started = false;

	private float threshold = 3.0F;
	private boolean vibrate = false;
	private int gesture = 1;
	private int speed = 1500;
	private boolean disabledWhileScreenOn = true;

	private boolean near = false;
	private int waves = 0;
	// -1 means no gesture in progress
	private long firstNearTime = -1;

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			onReading(event.values[0]);
		}

		@Override
		public void onAccuracyChanged(Sensor theSensor, int accuracy) {
		}
	};

	// Posted on near for the hold gesture, because a held hand sends no further readings.
	private final Runnable holdCheck = new Runnable() {
		@Override
		public void run() {
			if (started && near && gesture == GESTURE_HOLD) {
				if (disabledWhileScreenOn && isScreenOn()) {
					reset();
				} else {
					recognize();
				}
			}
		}
	};

	public void attach(ProximityListener theListener, Context theContext) {
		listener = theListener;
		context = theContext;
		handler = new Handler(Looper.getMainLooper());
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		if (sensor == null) {
			Logger.warn("ProximitySensor", "No proximity sensor available");
		}
	}

	/**
	 * Distance in cm below which a reading is near. A sensor whose maximum range is smaller
	 * (binary sensors report 0 or their maximum) uses that maximum instead.
	 */
	public void setThreshold(float cm) {
		threshold = cm;
	}

	public void setVibrate(boolean mode) {
		vibrate = mode;
	}

	/**
	 * A gesture in progress is dropped.
	 */
	public void setGesture(int value) {
		gesture = value;
		reset();
	}

	public void setSpeed(int millis) {
		speed = millis;
	}

	public void setDisabledWhileScreenOn(boolean mode) {
		disabledWhileScreenOn = mode;
	}

	/**
	 * Does nothing when already started or without a proximity sensor.
	 */
	public void start() {
		if (!started && sensor != null) {
			reset();
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			started = true;
			Logger.debug("ProximitySensor", "Started");
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(sensorListener);
			reset();
			started = false;
			Logger.debug("ProximitySensor", "Stopped");
		}
	}

	public void release() {
		stop();
		listener = null;
		context = null;
		sensorManager = null;
		sensor = null;
		handler = null;
	}

	private void onReading(float distance) {
		if (disabledWhileScreenOn && isScreenOn()) {
			reset();
			return;
		}
		float limit = threshold;
		float maxRange = sensor.getMaximumRange();
		if (maxRange > 0 && maxRange < threshold) {
			limit = maxRange;
		}
		boolean isNear = distance < limit;
		long now = SystemClock.uptimeMillis();

		// A repeated near reading can complete a hold before the posted check runs.
		if (gesture == GESTURE_HOLD && near && isNear && now - firstNearTime >= speed) {
			recognize();
			return;
		}
		if (firstNearTime >= 0 && now - firstNearTime > speed) {
			reset();
		}
		if (isNear && !near) {
			near = true;
			if (firstNearTime < 0) {
				firstNearTime = now;
			}
			if (gesture == GESTURE_HOLD) {
				handler.postDelayed(holdCheck, speed);
			}
		} else if (!isNear && near) {
			near = false;
			if (gesture == GESTURE_HOLD) {
				reset();
			} else {
				waves++;
				if (waves >= (gesture == GESTURE_TWO_WAVES ? 2 : 1)) {
					recognize();
				}
			}
		}
	}

	private void recognize() {
		reset();
		Logger.debug("ProximitySensor", "Gesture " + gesture + " recognized");
		if (vibrate) {
			vibrate();
		}
		if (listener != null) {
			listener.onProximityDetected();
		}
	}

	private void reset() {
		near = false;
		waves = 0;
		firstNearTime = -1;
		if (handler != null) {
			handler.removeCallbacks(holdCheck);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager != null && powerManager.isScreenOn();
	}

	@SuppressWarnings("deprecation")
	private void vibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
