/*
 * Turns telephony call-state codes into CallState values and passes each to the listener given at
 * construction. Ringing and off-hook both count as BEGINS, and idle counts as ENDS.
 */
package DalriDor.App;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateHandler extends PhoneStateListener {
    private CallStateListener listener = null;

    /**
     * The listener must be non-null, because every mapped state calls it directly.
     */
    public CallStateHandler(CallStateListener listener) {
	this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
	switch (state) {
	case TelephonyManager.CALL_STATE_IDLE:
	    this.listener.onCallStateChanged(CallState.ENDS);
	    break;
	case TelephonyManager.CALL_STATE_OFFHOOK:
	    this.listener.onCallStateChanged(CallState.BEGINS);
	    break;
	case TelephonyManager.CALL_STATE_RINGING:
	    this.listener.onCallStateChanged(CallState.BEGINS);
	    break;
	// Any other state code is dropped without calling the listener.
	default:
	    break;
	}
    }
}
