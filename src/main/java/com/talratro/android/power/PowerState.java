/*
 * Two charger states that PowerConnectionMonitor passes to PowerConnectionListener, one for each
 * connect or disconnect broadcast.
 */
package com.talratro.android.power;

public enum PowerState {
	POWER_CONNECTED, POWER_DISCONNECTED
}
