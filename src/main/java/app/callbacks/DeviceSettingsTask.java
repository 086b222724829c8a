package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.Objects;

/**
 * Runs either a timer-write attempt loop (action 0) off the main thread or a loading-label update;
 * session holds the attempt number for the label.
 */
public final class DeviceSettingsTask implements Runnable {
    public final int action;
    public final DevicePresenter presenter;
    public final int session;

    public DeviceSettingsTask(DevicePresenter presenter, int session, int action) {
        this.action = action;
        this.presenter = presenter;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                boolean linked = false;
                int attempt = 0;
                ConnectionTarget view = this.presenter.activity;
                // Up to five attempts, reporting each attempt number on the main thread
                while (!linked && attempt < 5) {
                    // The label update is posted to the main looper because this loop runs on a
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(this.presenter, attempt, 3));
                    try {
                        // Writes the device timer (session holds the seconds) over Bluetooth;
                        // started by the timer's duration picker (DurationPickerListener).
                        this.presenter.callbacks.setTimer((ZalnovelActivity) view, this.session, this.presenter.device);
                        linked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    attempt++;
                }
                if (linked) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(view);
                    // Success and failure are reported to the view on the main thread.
                    handler.post(new SettingsActionRunnable(view, 14));
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(view);
                    handler.post(new SettingsActionRunnable2(view, 10));
                }
                return;
            }
            case 1:
            case 2:
            default: {
                ConnectionTarget view = this.presenter.activity;
                // Example label: "Connecting (2)" for the third attempt, since attempts count from
                // 0.
                String s = String.format("%s (%d)", ((ZalnovelActivity) view).getString(R.string.connecting), this.session);
                ((DeviceSettingsActivity) view).setLoadingMessage(s);
                return;
            }
        }
    }
}
