/*
 * Callbacks for a headset being plugged in or unplugged.
 */
package com.talratro.android.headset;

public interface HeadsetListener {
	public void onHeadsetPlugged();
	public void onHeadsetUnplugged();
}
