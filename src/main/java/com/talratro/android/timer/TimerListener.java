/*
 * Called by CallbackTimer once when its countdown finishes.
 */
package com.talratro.android.timer;

public interface TimerListener {
    public void onTimerFinished();
}
