/*
 * Counts down for a DeviceInfoPresenter, built with 20000 and 1000 passed to the timer base. Ticks
 * do nothing. On finish it posts a DialogUpdateTask (code 1) for the owner's host to the main
 * looper, so that UI work runs on the main thread whichever thread calls onFinish.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.stream.ZalnovelTimer;

import java.util.Objects;

public final class CountdownTimer extends ZalnovelTimer {

    public final DeviceInfoPresenter owner;

    public CountdownTimer(final DeviceInfoPresenter owner) {
        super(20000L, 1000L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final DeviceInfoHost host = this.owner.host;
        // A null host throws here, before anything is posted.
        Objects.requireNonNull(host);
        handler.post(new DialogUpdateTask(host, 1));
    }

    @Override
    public final void onTick(final long n) {
    }
}
