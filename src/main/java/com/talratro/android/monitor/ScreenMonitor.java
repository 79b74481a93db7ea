package com.talratro.android.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talratro.android.timer.Logger;

/**
 * Watches screen off and screen on broadcasts and passes them to a
 * {@link ScreenMonitorListener}: screen off starts the delay timer, screen on stops it.
 */
public class ScreenMonitor extends BroadcastReceiver {

	private boolean registered = false;
	private ScreenMonitorListener listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null && intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Logger.debug("ScreenMonitor", "Screen off");
				listener.startDelayTimer();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Logger.debug("ScreenMonitor", "Screen on");
				listener.stopDelayTimer();
			}
		}
	}

	/**
	 * Returns false if already registered or if an argument is null; the first listener is kept.
	 */
	public boolean register(Context context, ScreenMonitorListener theListener) {
		boolean result = false;
		if (!registered && context != null && theListener != null) {
			listener = theListener;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(this, filter);
			registered = true;
			result = true;
		}
		return result;
	}

	/**
	 * Returns false if not registered or for a null context. The listener is dropped.
	 */
	public boolean unregister(Context context) {
		boolean result = false;
		if (registered && context != null) {
			context.unregisterReceiver(this);
			registered = false;
			listener = null;
			result = true;
		}
		return result;
	}
}
