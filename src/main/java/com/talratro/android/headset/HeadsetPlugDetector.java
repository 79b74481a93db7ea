/*
 * Tracks wired and Bluetooth headset connections from system broadcasts and reports plug changes
 * to one HeadsetListener. register stores the listener, registers for the wired plug action plus
 * either Bluetooth ACL actions (before Honeycomb) or the headset profile action, and reports
 * plugged at once if AudioManager sees a wired or A2DP headset. onReceive keeps separate wired and
 * Bluetooth flags plus a tri-state headsetState for the last broadcast, and fires a callback only
 * on a transition. unregister drops the listener and resets that state.
 */
package com.talratro.android.headset;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.talratro.android.timer.Logger;

/**
 * Detects wired and Bluetooth headset plug events and notifies a
 * {@link HeadsetListener}.
 */
public class HeadsetPlugDetector extends BroadcastReceiver {
	private boolean enabled = true;
	private boolean registered = false;

	private HeadsetListener listener;
	// -1 unknown, 0 unplugged, 1 plugged
	private int headsetState = -1;

	/**
	 * Kept apart so that losing one source does not report unplugged while the other is still
	 * connected.
	 */
	private boolean wiredPlugged = false;
	private boolean bluetoothPlugged = false;
	private String logTag = "HeadsetPlugDetector";

	/**
	 * A state change counts only when it differs from bluetoothPlugged; repeats and intermediate
	 * states such as connecting set -1, so onReceive fires no callback.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void handleBluetoothProfileIntent(Intent intent) {
		if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent
				.getAction())) {
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
					BluetoothProfile.STATE_DISCONNECTED);
			if ((bluetoothPlugged) && (state == BluetoothProfile.STATE_DISCONNECTED)) {
				Logger.debug(logTag, "Blootooth headset is unplugged");
				bluetoothPlugged = false;
				headsetState = 0;
			} else if ((!bluetoothPlugged)
					&& (state == BluetoothProfile.STATE_CONNECTED)) {
				Logger.debug(logTag, "Blootooth headset is plugged");
				bluetoothPlugged = true;
				headsetState = 1;
			} else {
				Logger.debug(logTag, "Blootooth headset state is" + state);
				headsetState = -1;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addBluetoothProfileAction(IntentFilter intentFilter) {
		intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
	}

	private void setEnabled(boolean mode) {
		enabled = mode;
	}

	/**
	 * Same transition rule as the profile handler, keyed on the ACL action instead of a state
	 * extra.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void handleAclIntent(Intent intent) {
		String action = intent.getAction();
		BluetoothDevice remoteDevice = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			if (!bluetoothPlugged) {
				Logger.debug(logTag, "Blootooth headset is plugged");
				bluetoothPlugged = true;
				headsetState = 1;
			} else {
				headsetState = -1;
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			if (bluetoothPlugged) {
				Logger.debug(logTag, "Blootooth headset is unplugged");
				bluetoothPlugged = false;
				headsetState = 0;
			} else {
				headsetState = -1;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void addAclActions(IntentFilter intentFilter) {
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	}

	/**
	 * Called when the BroadcastReceiver is receiving an Intent broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				Logger.info(logTag, "Wired headset");
				// The extra is 0 for unplugged and 1 for plugged; a missing extra gives -1 and,
				// like a repeated value, lands in the else branch.
				int state = intent.getIntExtra("state", -1);
				if ((wiredPlugged) && (state == 0)) {
					wiredPlugged = false;
					headsetState = 0;
					Logger.debug(logTag, "Headset is unplugged");
				} else if ((!wiredPlugged) && (state == 1)) {
					wiredPlugged = true;
					headsetState = 1;
					Logger.debug(logTag, "Headset is plugged");
				} else {
					Logger.debug(logTag, "Wired headset state is: " + state);
					headsetState = -1;
				}
			}

			// Runs for every intent; each handler checks the action itself, so a wired broadcast
			// leaves the Bluetooth flag and the headsetState just set alone.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				handleAclIntent(intent);
			} else {
				handleBluetoothProfileIntent(intent);
			}

			// Example: with Bluetooth connected, unplugging the wired headset sets headsetState 0
			// but bluetoothPlugged is still true, so no callback fires.
			if (((wiredPlugged) || (bluetoothPlugged))
					&& (headsetState == 1)) {
				listener.onHeadsetPlugged();

			} else if (((!wiredPlugged) && (!bluetoothPlugged))
					&& (headsetState == 0)) {
				listener.onHeadsetUnplugged();

			}
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Returns true for any non-null context, even if never registered; the system unregister call
	 * is made only when registered is set.
	 */
	public boolean unregister(Context context) {
		boolean result = false;
		if (context != null) {
			if (registered) {
				context.unregisterReceiver(this);
			}
			listener = null;
			// Indicate the receiver is unregistered and allowed to register
			// again
			registered = false;

			// Reset wiredPlugged and bluetoothPlugged
			wiredPlugged = false;
			bluetoothPlugged = false;
			headsetState = -1;
			result = true;
		}
		return result;
	}

	/**
	 * Registers the receiver for wired and Bluetooth headset broadcasts and
	 * notifies the listener right away if a headset is already on.
	 * 
	 * @param context
	 *            the context
	 * @param receiverListener
	 *            the listener for Headset plug and unplug
	 */
	public boolean register(Context context, HeadsetListener receiverListener) {
		if (!registered) {

			if ((receiverListener != null) && (context != null)) {
				listener = receiverListener;

				IntentFilter intentFilter = new IntentFilter();

				/*
				 * Wired Headset Natural system broadcasting for headset
				 * plugging.
				 */
				intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					addAclActions(intentFilter);
				} else {
					addBluetoothProfileAction(intentFilter);
				}

				// The listener is stored first because the wired plug broadcast is sticky and may
				// arrive at once, and onReceive ignores intents while listener is null.
				context.registerReceiver(this, intentFilter);
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				registered = true;
				// This first report leaves the flags and headsetState as they are, so
				// isHeadsetPlugged stays false until a broadcast arrives.
				if (audioManager.isWiredHeadsetOn()
						|| audioManager.isBluetoothA2dpOn()) {
					listener.onHeadsetPlugged();
				}

			} else {
				registered = false;
			}
		}
		return registered;
	}

	/**
	 * False after any repeated or unknown state, which sets -1, even while a headset is still in.
	 */
	public boolean isHeadsetPlugged() {
		return headsetState == 1;
	}
}
