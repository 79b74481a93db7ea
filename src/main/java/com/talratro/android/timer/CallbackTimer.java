/*
 * One-shot timer: the tick interval equals the total time, so ticks are ignored and only onFinish
 * notifies the listener after startTime milliseconds.
 */
package com.talratro.android.timer;

import android.os.CountDownTimer;

public class CallbackTimer extends CountDownTimer {

    private TimerListener listener;

    public CallbackTimer(long startTime, TimerListener listener) {
        super(startTime, startTime);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        listener.onTimerFinished();
    }
}
