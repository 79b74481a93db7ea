package com.talratro.android.powerbutton;

/**
 * Called by PowerButtonService when the screen comes back on before the delay runs out.
 */
public interface PowerButtonListener {
	public void onPowerButtonPressed();
}
