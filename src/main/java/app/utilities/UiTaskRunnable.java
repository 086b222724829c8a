/*
 * Runs one of four UI actions, chosen by type, on an untyped data object that must match it: a
 * toast for a Context, the recording controls of a VideoView2, an update through a ModelUpdater
 * callback, or re-enabling a SettingsToggle. If type and data do not match, run() throws a
 * ClassCastException.
 */
package app.utilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;


import app.widgets.CountdownTimer;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.sentiolibrary.ui.SettingsToggleCallback;

import java.util.Objects;

/**
 * Runs one of several UI updates, chosen by type, on the given object.
 */
public final class UiTaskRunnable implements Runnable {
    public final int type;
    public final Object data;

    public UiTaskRunnable(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public void run() {
        switch (type) {
            // Type 0 needs a Context.
            case 0:
                Toast.makeText((Context) data, R.string.global_ok, Toast.LENGTH_SHORT).show();
                return;
            // Type 1 replaces the video view's thumbnail with the recording controls and starts a
            // countdown of 120.
            case 1:
                VideoView2 view = (VideoView2) data;
                view.blackBackground.setVisibility(View.GONE);
                view.backgroundThumbnail.setVisibility(View.INVISIBLE);
                view.topMenu.setVisibility(View.VISIBLE);
                view.bottomMenu.setVisibility(View.VISIBLE);
                AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                int count = 0;
                // The microphone choice is shown only when the input devices list more than one
                // built-in microphone; with one or none it is hidden.
                for (AudioDeviceInfo deviceInfo : devices) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        count++;
                    }
                }
                if (count > 1) {
                    view.micLayout.setVisibility(View.VISIBLE);
                } else {
                    view.micLayout.setVisibility(View.GONE);
                }
                view.recLayout.setVisibility(View.VISIBLE);
                view.extendLayout.setVisibility(View.GONE);
                view.videoProgress.setVisibility(View.GONE);
                view.timerLayout.setVisibility(View.VISIBLE);
                int color = compat.DeviceIcons.Colors.getColor(view.getContext(), R.color.white);
                view.timerText.setTextColor(color);
                // The text and the bar maximum both start at 120, so they share one range.
                view.timerText.setText(String.valueOf(120));
                // mutate() gives this drawable its own state, so the white filter does not reach
                // other views that share the drawable.
                Drawable drawable = view.timerBar.getProgressDrawable().mutate();
                drawable.setColorFilter(compat.DeviceIcons.Colors.getColor(view.getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
                view.timerBar.setMax(120);
                // A new CountdownTimer is stored on the view; its start is posted to the main
                // looper, so it runs after this run() returns.
                view.countdownTimer = new CountdownTimer(view);
                Handler handler = new Handler(Looper.getMainLooper());
                CountdownTimer timer = view.countdownTimer;
                Objects.requireNonNull(timer);
                handler.post(() -> timer.start());
                return;
            // Type 2 needs a ModelUpdater.Callback and calls update() on its outer object.
            case 2:
                ((ModelUpdater.Callback) data).outer.update();
                return;
            default:
                // Any other type needs a SettingsToggleCallback: the toggle's root view becomes
                // clickable and enabled again, and one permit is released on stateSemaphore for a
                // waiting caller.
                SettingsToggle sending = ((SettingsToggleCallback) data).toggle;
                sending.views.root.setClickable(true);
                sending.views.root.setEnabled(true);
                sending.stateSemaphore.release();
        }
    }
}
