package com.talratro.android.proximity;

/**
 * Called by ProximitySensor once a complete gesture is recognized.
 */
public interface ProximityListener {
	public void onProximityDetected();
}
