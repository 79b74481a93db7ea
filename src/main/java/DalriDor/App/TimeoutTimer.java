package DalriDor.App;

import com.talratro.android.timer.CallbackTimer;
import com.talratro.android.timer.TimerListener;

public class TimeoutTimer implements TimerListener {
    private CallbackTimer timer = null;
    private TimeoutListener listener = null;
    private boolean running = false;

    /**
     * Returns false until start has been called. running is never reset, so resume after cancel
     * starts again.
     */
    public boolean resume() {
	if (running) {
	    this.timer.start();
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Cancels a running timer and arms a new one; resume must be called to run it. A null
     * listener is rejected.
     */
    public boolean start(long timeout, TimeoutListener listener) {
	if (listener != null) {
	    cancel();
	    this.timer = new CallbackTimer(timeout, this);
	    this.listener = listener;
	    this.running = true;
	    return true;
	} else {
	    return false;
	}
    }

    public boolean cancel() {
	if (running) {
	    this.timer.cancel();
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public void onTimerFinished() {
	// listener is non-null here because the timer is created only by start with a non-null
	// listener.
	this.listener.onTimeout();
    }
}
