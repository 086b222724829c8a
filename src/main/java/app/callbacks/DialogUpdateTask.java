/*
 * Updates the device info screen from a Runnable, choosing the work by mode. Mode 0 reports that
 * the video limit was reached and resets the adapter views. Mode 1 stops showing playback in
 * whichever adapter the recycler view holds. Both build dialogs or change views, so the task must
 * run on the main thread.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.view.View;

import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class DialogUpdateTask implements Runnable {
    public final DeviceInfoHost activity;
    public final int mode;

    public DialogUpdateTask(DeviceInfoHost activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceInfoHost activity = this.activity;
        switch (this.mode) {
            case 0: {
                DeviceInfoActivity deviceInfo = (DeviceInfoActivity) activity;
                new AlertDialog.Builder(deviceInfo).setMessage(deviceInfo.getString(R.string.error_video_limit_reached)).setPositiveButton(android.R.string.yes, AppUtils.looperExecutor).show();
                // Runs as soon as show returns, not when the user presses the button.
                deviceInfo.resetAdapterViews();
                break;
            }
            case 1: {
                DeviceInfoActivity info = (DeviceInfoActivity) activity;
                // Adapters other than these two are left unchanged; for a VideoListAdapter,
                // currentHolder must not be null.
                if (info.recyclerView.getAdapter() instanceof VideoListAdapter) {
                    VideoListAdapter vh = (VideoListAdapter) info.recyclerView.getAdapter();
                    vh.currentHolder.placeholderView.setVisibility(View.VISIBLE);
                    vh.currentHolder.playerView.setVisibility(View.GONE);
                    vh.currentHolder.progressView.setVisibility(View.GONE);
                } else if (info.recyclerView.getAdapter() instanceof DeviceDetailAdapter) {
                    DeviceDetailAdapter ddh = (DeviceDetailAdapter) info.recyclerView.getAdapter();
                    ddh.isPlaying = false;
                    // Only position 0 is rebound, and its rebinding picks up isPlaying being
                    // false.
                    ddh.notifyItemChanged(0);
                }
                break;
            }
        }
    }
}
