package com.talratro.android.monitor;

/**
 * Called by ScreenMonitor: screen off starts the delay, screen on stops it.
 */
public interface ScreenMonitorListener {
	public void startDelayTimer();
	public void stopDelayTimer();
}
