package com.talratro.android.monitor;

/**
 * Called by HeadsetMonitor: screen off starts the delay, screen on stops it.
 */
public interface HeadsetMonitorListener {
	public void startDelayTimer();
	public void stopDelayTimer();
}
