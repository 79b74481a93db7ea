package com.talratro.android.shake;

/**
 * Called by ShakeDetector once the configured number of shakes is reached.
 */
public interface ShakeListener {
	public void onShake();
}
