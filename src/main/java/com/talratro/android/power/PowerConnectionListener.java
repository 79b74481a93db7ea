package com.talratro.android.power;

/**
 * Called by PowerConnectionMonitor for each charger connect or disconnect broadcast.
 */
public interface PowerConnectionListener {
	public void onPowerStateChanged(PowerState state);
}
