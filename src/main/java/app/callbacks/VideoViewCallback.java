/*
 * Handles three callbacks whose two objects mean different things in each one: an image response
 * pairs a BitmapLoader with a Bitmap, while full-screen changes and the click pair a
 * DeviceDetailAdapter with its controls holder. Entering full screen locks list scrolling and
 * starts a video decoder on the view's surface. Leaving full screen tears the stream down and
 * restores portrait orientation, layout and scrolling. The click refreshes child devices and then
 * posts a holder task one second later.
 */
package app.callbacks;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;
import com.android.volley.Response;
import app.tasks3.InvitationsLoadTask;
import app.location.BitmapLoader;
import app.location.BitmapView;
import app.location.ImageResponse;
import app.widgets.FirstFrameListener;
import app.widgets.FormatChangeListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;

public final class VideoViewCallback implements VideoView2.PlayClickListener,
        VideoView2.LockActionClickListener, Response.Listener<String> {
    /**
     * Cast per callback and never checked, so a mismatched pair fails with ClassCastException.
     */
    public final Object first;
    public final Object second;

    public VideoViewCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onResponse(String res) {
        BitmapLoader loader = (BitmapLoader) first;
        Bitmap bitmap = (Bitmap) second;
        ImageResponse imageResponse = new ImageResponse(res);
        BitmapView view = (BitmapView) loader.callback;
        // The parsed response reaches the view before the bitmap is set.
        view.onImageResponse(imageResponse);
        view.setBitmap(bitmap);
    }

    @Override
    public final void setFullScreen(boolean fullscreen) {
        DeviceDetailAdapter adapter = (DeviceDetailAdapter) first;
        DeviceDetailAdapter.DeviceControlsHolder holder = (DeviceDetailAdapter.DeviceControlsHolder) second;
        DeviceInfoHost listener = adapter.host;
        if (fullscreen) {
            // Scrolling is switched off here and switched back on when leaving full screen, and
            // the list is moved to position 0 both times.
            adapter.layoutManager.scrollVerticallyEnabled = false;
            adapter.recyclerView.scrollToPosition(0);
            VideoView2 video = holder.deviceView;
            video.playButton.setVisibility(View.GONE);
            ProgressBar progress = video.videoProgress;
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            (video.streamDecoder = new ZalnovelVideoDecoder(new Surface(video.videoView.getSurfaceTexture())))
                    .setOnDecodeFirstFrameListener(new FirstFrameListener(video));
            // Each button follows its own flag on the video view: the light button follows
            // micEnabled, the lock button extendEnabled, and the access door button fullScreen.
            video.lightButton.setVisibility(video.micEnabled ? View.VISIBLE : View.GONE);
            video.lockButton.setVisibility(video.extendEnabled ? View.VISIBLE : View.GONE);
            video.accessDoorButton.setVisibility(video.fullScreen ? View.VISIBLE : View.GONE);
            video.streamDecoder.setOnFormatChangeListener(new FormatChangeListener(video));
            // Starts the decoder on the shared thread pool with an empty argument array.
            video.streamDecoder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            ZalnovelVideoDecoder decoder = video.streamDecoder;
            DeviceInfoPresenter presenter = ((DeviceInfoActivity) listener).presenter;
            // BackgroundTask kind 2 receives the presenter and the new decoder, and runs on the
            // main looper after this callback returns.
            new Handler(Looper.getMainLooper()).post(new app.tasks.BackgroundTask(2, presenter, decoder));
            // Returning here keeps the steps for leaving full screen from running when entering
            // it.
            return;
        }

        DeviceInfoPresenter presenter = ((DeviceInfoActivity) listener).presenter;
        // Leaving full screen starts presenter work in the background, then restores portrait
        // orientation, the action bar and scrolling.
        // The stream is torn down (DeviceActionTask5 case 0).
        new Thread(new DeviceActionTask5(presenter, 0)).start();
        holder.deviceView.resetLayout();
        ((ZalnovelActivity) listener).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = ((AppCompatActivity) listener).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        VideoView2 video = holder.deviceView;
        // Any exception from building or applying the params is swallowed, so scrolling and the
        // thumbnail are still restored.
        try {
            // match parent width, wrap height, centered and aligned to the background's bottom
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(13, -1);
            params.addRule(8, R.id.ivBackground);
            video.videoView.setLayoutParams(params);
        } catch (Exception e) {}
        adapter.layoutManager.scrollVerticallyEnabled = true;
        adapter.recyclerView.scrollToPosition(0);
        Bitmap bmp = video.getLastBitmap();
        // With no last frame, the thumbnail is left as it is.
        if (bmp != null) {
            video.setThumbnail(bmp);
        }
    }

    @Override
    public final void onClick() {
        DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.first;
        DeviceDetailAdapter.DeviceControlsHolder holder = (DeviceDetailAdapter.DeviceControlsHolder) this.second;
        ((DeviceInfoActivity) adapter.host).refreshChildDevices();
        // The holder task is posted to run 1000 ms after the refresh call returns.
        new Handler(Looper.getMainLooper()).postDelayed(
                new InvitationsLoadTask(2, holder), 1000L);
    }
}
