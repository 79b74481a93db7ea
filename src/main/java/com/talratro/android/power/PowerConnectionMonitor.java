package com.talratro.android.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talratro.android.timer.Logger;

/**
 * Reports charger connect and disconnect broadcasts to a {@link PowerConnectionListener} while
 * started. Starting does not report the current state: ACTION_POWER_CONNECTED is not sticky, so
 * only changes after start are seen.
 */
public class PowerConnectionMonitor extends BroadcastReceiver {

	private Context context = null;
	private PowerConnectionListener listener = null;
	private boolean started = false;

	public void initialize(Context theContext, PowerConnectionListener theListener) {
		context = theContext;
		listener = theListener;
	}

	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		if (listener != null && intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				listener.onPowerStateChanged(PowerState.POWER_CONNECTED);
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				listener.onPowerStateChanged(PowerState.POWER_DISCONNECTED);
			}
		}
	}

	/**
	 * Returns true only if the receiver was registered by this call; false when already started
	 * or not initialized.
	 */
	public boolean start() {
		boolean result = false;
		if (!started && context != null && listener != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			context.registerReceiver(this, filter);
			started = true;
			result = true;
			Logger.debug("PowerConnectionMonitor", "Started");
		}
		return result;
	}

	/**
	 * Returns true only if the receiver was unregistered by this call.
	 */
	public boolean stop() {
		boolean result = false;
		if (started) {
			context.unregisterReceiver(this);
			started = false;
			result = true;
			Logger.debug("PowerConnectionMonitor", "Stopped");
		}
		return result;
	}

	/**
	 * True while the receiver is registered; this says nothing about whether power is connected.
	 */
	public boolean isStarted() {
		return started;
	}

	public void release() {
		stop();
		context = null;
		listener = null;
	}
}
