package com.sylemex.sentiolibrary.stream;

import android.os.CountDownTimer;

/**
 * Countdown of a stream session (live video, voice call, recording): a CountDownTimer that can
 * also be stopped by name.
 */
public abstract class ZalnovelTimer extends CountDownTimer {

    public ZalnovelTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /** Stops the countdown; onFinish is not called. */
    public final void stop() {
        cancel();
    }
}
