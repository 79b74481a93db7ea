package com.talratro.android.mediabutton;

import android.view.KeyEvent;

import com.talratro.android.timer.CallbackTimer;
import com.talratro.android.timer.Logger;
import com.talratro.android.timer.TimerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a detection mechanism for click events.
 * Listens to {@link KeyEvent#ACTION_DOWN ACTION_DOWN} and {@link KeyEvent#ACTION_UP ACTION_UP}
 * and relies on the timings of these. Uses {@link com.talratro.android.timer.CallbackTimer timer}
 * if needed to detect the end of an event. Sends notification about the event to
 * {@link MediaButtonListener}
 * in case of single, double and triple clicks.
 * <p>
 * No timer is used if a triple click occurs to end the event.
 *
 */

public class ClickDetector implements TimerListener {

    private CallbackTimer timer;
    /**
     * Used both as the maximum gap between a release and the next press, and as the wait after a
     * release before a sequence is reported.
     */
    private long timeout = 500; // in milliseconds
    private long lastUpTime = 0;
    private int clickCount = 0;
    private int keyCode = 0;
    private boolean enabled = false;
    private List events = new ArrayList();
    private MediaButtonListener listener = null;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * A press more than timeout after the last release starts a new sequence. With timeout 500 and
     * a release at 1000, a press at 1400 continues the sequence, while a press at 1600 resets it.
     * Every event, down or up, is appended to events.
     */
    public void onKeyEvent(KeyEvent event) {
        keyCode = event.getKeyCode();
        int action = event.getAction();
        long eventTime = event.getEventTime();

        if (action == KeyEvent.ACTION_DOWN) {
            Logger.debug("MediaButtonService", "ACTION_DOWN");
            //start a new detection if the last release is older than the timeout
            if ((eventTime - lastUpTime) > timeout) {
                Logger.debug("MediaButtonService", "Detection reset");
                events.clear();
                clickCount = 0;
            }
        }
        events.add(event);
        if (action == KeyEvent.ACTION_UP) {
            clickCount++;
            lastUpTime = event.getEventTime();
            // Each release cancels the pending timer, so only the last release of a sequence leads
            // to a report.
            if (timer != null) {
                timer.cancel();
            }
            // A third release reports at once, on the caller's thread, without waiting for the
            // timeout.
            if (clickCount >= 3) {
                onTimerFinished();
            } else {
                timer = new CallbackTimer(timeout, this);
                timer.start();
            }
            Logger.debug("MediaButtonService", "ACTION_UP " + clickCount);
        }
    }

    public void setListener(MediaButtonListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onTimerFinished() {
        // With clickCount 0 the event stays NO_CLICK and nobody is notified. The events list is
        // handed over by reference and cleared by the next reset, so a listener that keeps it must
        // copy it.
        MediaButtonEvent event = new MediaButtonEvent();
        if (clickCount == 1) {
            event.setKeyEvents(events);
            event.setKeyCode(keyCode);
            event.setClickType(ClickType.SINGLE_CLICK);
            clickCount = 0;
            Logger.info("MediaButtonService", "MediaButtonEventType.SINGLE_CLICK");
        } else if (clickCount == 2) {
            event.setKeyEvents(events);
            event.setKeyCode(keyCode);
            event.setClickType(ClickType.DOUBLE_CLICK);
            clickCount = 0;
            Logger.info("MediaButtonService", "MediaButtonEventType.DOUBLE_CLICK");
        } else if (clickCount >= 3) {
            event.setKeyEvents(events);
            event.setKeyCode(keyCode);
            event.setClickType(ClickType.TRIPLE_CLICK);
            clickCount = 0;
            Logger.info("MediaButtonService", "MediaButtonEventType.TRIPLE_CLICK");
        }
        if (event.isClick() && listener != null) {
            listener.onMediaButtonEvent(event);
        }
    }
}
