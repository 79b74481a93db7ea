package com.talratro.android.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.talratro.android.timer.Logger;

/**
 * Counts shakes from the accelerometer and calls {@link ShakeListener#onShake()} once the set
 * number is reached. A shake is a reading above the sensitivity (in g) at least SHAKE_GAP_MS after
 * the previous counted shake; readings in between are ignored, so one jolt counts once. A gap
 * longer than SHAKE_RESET_MS restarts the count. Example with count 2: shakes at 0 ms and 400 ms
 * fire; shakes at 0 ms and 2000 ms do not. Times come from SystemClock.uptimeMillis, not from the
 * event timestamp.
 */
public class ShakeDetector {

	private static final long SHAKE_GAP_MS = 250;
	private static final long SHAKE_RESET_MS = 1500;
	private static final long VIBRATE_MS = 100;

	private Context context = null;
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private ShakeListener listener = null;
	private boolean started = false;

	// Means "vibrate on detection"; the service passes the shake vibrate setting here.
	private boolean vibrate = false;
	private float sensitivity = 2.0F;
	private int shakeCount = 2;

	private int shakes = 0;
	// -1 means no shake counted since start
	private long lastShakeTime = -1;

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			onReading(event.values[0], event.values[1], event.values[2]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public void attach(Context theContext) {
		context = theContext;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer == null) {
			Logger.warn("ShakeDetector", "No accelerometer available");
		}
	}

	public void setVibrate(boolean mode) {
		vibrate = mode;
	}

	public void setSensitivity(float gForce) {
		sensitivity = gForce;
	}

	public void setShakeCount(int count) {
		shakeCount = count;
	}

	/**
	 * Does nothing but replace the listener when already started, or without an accelerometer.
	 */
	public void start(ShakeListener theListener) {
		listener = theListener;
		if (!started && accelerometer != null) {
			shakes = 0;
			lastShakeTime = -1;
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			started = true;
			Logger.debug("ShakeDetector", "Started");
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(sensorListener);
			started = false;
			Logger.debug("ShakeDetector", "Stopped");
		}
	}

	public void release() {
		stop();
		listener = null;
		context = null;
		sensorManager = null;
		accelerometer = null;
	}

	private void onReading(float x, float y, float z) {
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce <= sensitivity) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (lastShakeTime >= 0 && now - lastShakeTime < SHAKE_GAP_MS) {
			return;
		}
		if (lastShakeTime < 0 || now - lastShakeTime > SHAKE_RESET_MS) {
			shakes = 0;
		}
		// The time stays set after a detection, so the rest of the same jolt is still ignored.
		lastShakeTime = now;
		shakes++;
		if (shakes >= shakeCount) {
			shakes = 0;
			Logger.debug("ShakeDetector", "Shake detected");
			if (vibrate) {
				vibrate();
			}
			if (listener != null) {
				listener.onShake();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void vibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
