/*
 * Turns a pair of timer-window callbacks into power-button presses: configure stores the listener
 * and creates a ScreenMonitor, and registerScreenMonitor registers this object with it.
 * startDelayTimer opens a delayMillis window with a CallbackTimer; if stopDelayTimer arrives
 * before onTimerFinished clears timerRunning, the timer is cancelled and onPowerButtonPressed
 * fires. Calls must follow configure, then registerScreenMonitor, or the timer methods do nothing.
 */
package com.talratro.android.powerbutton;

import android.content.Context;

import com.talratro.android.monitor.ScreenMonitor;
import com.talratro.android.monitor.ScreenMonitorListener;
import com.talratro.android.timer.CallbackTimer;
import com.talratro.android.timer.Logger;
import com.talratro.android.timer.TimerListener;

public class PowerButtonService implements ScreenMonitorListener, TimerListener {

	private ScreenMonitor screenMonitor = null;

	private boolean configured = false;
	private boolean registered = false;
	private boolean timerRunning = false;
	private PowerButtonListener listener = null;
	private CallbackTimer delayTimer = null;
	private int delayMillis = 2000;

	/**
	 * Ignored before configure; only timers started later use the new value.
	 */
	public void setDelayMillis(int timeout) {
		if (configured) {
			Logger.debug("PowerButtonService", "Set power button delay to " + timeout + "ms");
			delayMillis = timeout;
		}
	}

	/**
	 * Succeeds only while registered and leaves the screen receiver registered.
	 */
	public boolean unconfigure() {
		boolean result = false;
		if (configured && registered) {
			configured = false;
			result = true;
		}
		return result;
	}

	public boolean registerScreenMonitor(Context context) {
		boolean result = false;

		if (configured && (!registered)) {
			result = screenMonitor.register(context, this);
			if (result) {
				registered = true;
			}
		}
		return result;
	}

	/**
	 * A null listener leaves everything unchanged and returns false.
	 */
	public boolean configure(PowerButtonListener theListener) {
		boolean result = false;
		if (theListener != null) {
			listener = theListener;
			screenMonitor = new ScreenMonitor();
			configured = true;
			result = true;
		}
		return result;
	}

	@Override
	public void startDelayTimer() {
		if (registered && !timerRunning) {
			timerRunning = true;
			delayTimer = new CallbackTimer(delayMillis, this);
			delayTimer.start();
		}
	}

	@Override
	public void stopDelayTimer() {
		if (registered && timerRunning) {
			delayTimer.cancel();
			listener.onPowerButtonPressed();
			timerRunning = false;
		}
	}

	@Override
	public void onTimerFinished() {
		timerRunning = false;
	}

	/**
	 * True if now or already unregistered; false before configure or when the monitor refuses.
	 */
	public boolean unregisterScreenMonitor(Context context) {
		boolean result = false;
		if (configured) {
			if (registered && screenMonitor.unregister(context)) {
				registered = false;
				result = true;
			} else if (!registered) {
				result = true;
			}
		}
		return result;
	}
}
