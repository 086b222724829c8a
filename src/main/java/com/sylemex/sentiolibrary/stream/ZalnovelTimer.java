package com.sylemex.sentiolibrary.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown of a stream session (live video, voice call, recording), ticking on the main thread
 * whatever thread builds it (the recording countdown is built on a worker thread and started on
 * the main one): onTick every countDownInterval, onFinish when millisInFuture has passed.
 */
public abstract class ZalnovelTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public ZalnovelTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts (or restarts) the countdown. */
    public final synchronized ZalnovelTimer start() {
        cancelled = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    /** Cancels the countdown; onFinish is not called. */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    /** Stops the countdown; onFinish is not called. */
    public final void stop() {
        cancel();
    }
}
