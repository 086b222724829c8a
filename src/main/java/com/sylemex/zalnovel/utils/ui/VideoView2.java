package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.sylemex.zalnovel.R;

import app.callbacks.ActionClickListener2;
import app.callbacks.ClickActionListener;
import app.callbacks.SemaphoreInsertTask;
import app.widgets.ActionClickListener;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;

import compat.DeviceIcons.IconLoader;

import app.widgets.CountdownTimer;

/**
 * Video panel that holds a stream surface, thumbnail, top and bottom menus, and light, lock and
 * door buttons. The boolean flags start as false and are not changed by this class.
 */
public final class VideoView2 extends RelativeLayout {
    public boolean paused;
    public boolean recording;
    public boolean micEnabled;
    public boolean extendEnabled;
    public boolean fullScreen;

    public ZalnovelVideoDecoder streamDecoder;
    public CountdownTimer countdownTimer;
    public final TextureView videoView;
    public final ImageView blackBackground;
    public final ImageView backgroundThumbnail;
    public final RelativeLayout topMenu;
    public final RelativeLayout extendLayout;
    public final RelativeLayout bottomMenu;
    public final RelativeLayout micLayout;
    public final RelativeLayout recLayout;
    public final RelativeLayout timerLayout;
    public final RelativeLayout liveLayout;

    public final ProgressBar timerBar;
    public final TextView timerText;
    public final TextView recText;
    public final ActionButton lightButton;
    public final ActionButton lockButton;
    public final ActionButton accessDoorButton;

    public final View micIcon;
    public final ProgressBar videoProgress;
    public final ImageView noConnectionIcon;
    public final ImageButton playButton;

    public PlayClickListener playClickListener;
    public RecClickListener recClickListener;
    public MicClickListener micClickListener;
    public FullScreenClickListener fullScreenClickListener;
    public LightActionClickListener lightClickListener;
    public LockActionClickListener lockClickListener;
    public AccessDoorActionClickListener accessDoorClickListener;


    public VideoView2(final Context context) {
        super(context, null);
        this.paused = false;
        this.recording = false;
        this.micEnabled = false;
        this.extendEnabled = false;
        this.fullScreen = false;

        inflate(getContext(), R.layout.ui_video_view, this);
        videoView = findViewById(R.id.tvVideo);
        blackBackground = findViewById(R.id.ivBackgroundBlack);
        backgroundThumbnail = findViewById(R.id.ivBackground);

        topMenu = findViewById(R.id.rlTopMenu);
        timerLayout = findViewById(R.id.rlTimer);
        timerText = findViewById(R.id.tvTimer);
        timerBar = findViewById(R.id.pbTimer);
        extendLayout = findViewById(R.id.rlExtend);
        // Empty click handlers consume taps on these areas so they do not fall through to the
        // views beneath. They trigger none of the stored listeners.
        extendLayout.setOnClickListener(v -> { });
        liveLayout = findViewById(R.id.rlLive);
        recText = findViewById(R.id.tvRec);

        bottomMenu = findViewById(R.id.rlBottomMenu);
        lightButton = findViewById(R.id.buttonLight);
        lightButton.setIcon(R.drawable.light);
        lightButton.applyButtonStyle();
        // The listener field is read when the click happens, so the setter can be called at any
        // time; a null field drops the click. The same pattern is used for lock and access door.
        lightButton.setOnActionListener(actionButton -> {
            if (lightClickListener != null)
                lightClickListener.onClick();
        });

        lockButton = findViewById(R.id.buttonLock);
        lockButton.setIcon(R.drawable.lock);
        lockButton.applyButtonStyle();
        lockButton.setOnActionListener(actionButton -> {
            if (lockClickListener != null)
                lockClickListener.onClick();
        });

        accessDoorButton = findViewById(R.id.buttonAccessDoor);
        accessDoorButton.setIcon(R.drawable.icon_garage_door_opened);
        accessDoorButton.applyButtonStyle();
        accessDoorButton.setOnActionListener(actionButton -> {
            if (accessDoorClickListener != null)
                accessDoorClickListener.onClick();
        });

        micLayout = findViewById(R.id.rlMic);
        // The mic toggles sending the phone's microphone (SemaphoreInsertTask case 18).
        micLayout.setOnClickListener(new SemaphoreInsertTask(18, this));
        micIcon = findViewById(R.id.vMicIcon);
        RelativeLayout pauseLayout = findViewById(R.id.rlPause);
        pauseLayout.setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.vPauseIcon);
        recLayout = findViewById(R.id.rlRec);
        // Starts recording the stream (ClickActionListener case 14).
        recLayout.setOnClickListener(new ClickActionListener(14, this));
        RelativeLayout fullScreenLayout = findViewById(R.id.rlFullScreen);
        // Leaves full screen (ActionClickListener2 case 10).
        fullScreenLayout.setOnClickListener(new ActionClickListener2(10, this));

        playButton = findViewById(R.id.ibPlay);
        // Play opens the stream in full screen.
        playButton.setOnClickListener(new ActionClickListener(this, 1));

        videoProgress = findViewById(R.id.pbVideo);
        noConnectionIcon = findViewById(R.id.ivIconNoConnection);

        TextView brainName = findViewById(R.id.tvBrainName);
        // Index 0 of R.styleable.VideoView2 is the connection flag. It is applied only when the theme defines it;
        // otherwise the layout's own visibility for the icon and play button stays.
        final TypedArray attrs = context.getTheme().obtainStyledAttributes(null, R.styleable.VideoView2, 0, 0);
        try {
            // update the connection status if given in the attributes:
            if (attrs.hasValue(0))
                setConnected(attrs.getBoolean(0, true));
        } finally {
            // Recycled in finally so the TypedArray is returned even if setConnected throws.
            attrs.recycle();
        }
    }

    /**
     * Returns the panel to its idle look: thumbnail and play button shown, progress stopped and
     * hidden, mic shown as off, and both menus gone.
     */
    public final void resetLayout() {
        blackBackground.setVisibility(View.VISIBLE);
        backgroundThumbnail.setVisibility(View.VISIBLE);

        playButton.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.GONE);
        videoProgress.setIndeterminate(false);
        micIcon.setBackground(IconLoader.load(getContext(), R.drawable.icon_microphone_off));

        topMenu.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
    }

    /**
     * @return the currently shown frame.
     */
    public Bitmap getLastBitmap() {
        // Returns a new bitmap of the current surface content. The result can be null if the
        // surface is not yet available.
        return videoView.getBitmap();
    }

    public TextureView getVideoView() {
        return videoView;
    }

    /**
     * Show the play button when connected, the no connection icon otherwise.
     *
     * @param status true when connected
     */
    public void setConnected(boolean status) {
        // The play button and the no-connection icon are always shown opposite each other, so
        // exactly one of them is visible.
        int visibility = status ? View.GONE : View.VISIBLE;
        noConnectionIcon.setVisibility(visibility);

        visibility = status ? View.VISIBLE : View.GONE;
        playButton.setVisibility(visibility);
    }

    /**
     * Accepts a listener for the stream time extension request; the listener is not kept.
     *
     * @param listener an implementation of {@link StreamTimeExtendClickListener}.
     */
    public void setOnStreamTimeExtendClickListener(StreamTimeExtendClickListener listener) {
    }

    ///////////////////// LISTENERS

    /**
     * Set a listener to handle the play request click.
     *
     * @param listener
     */
    public void setOnPlayClickListener(PlayClickListener listener) {
        playClickListener = listener;
    }

    /**
     * Set a listener to handle the recording request click.
     *
     * @param listener
     */
    public void setOnRecClickListener(RecClickListener listener) {
        recClickListener = listener;
    }

    /**
     * Set a listener to handle the mic request click.
     *
     * @param listener
     */
    public void setOnMicClickListener(MicClickListener listener) {
        micClickListener = listener;
    }

    public void setOnLightActionClickListener(LightActionClickListener listener) {
        lightClickListener = listener;
    }

    public void setOnLockActionClickListener(LockActionClickListener listener) {
        lockClickListener = listener;
    }

    /**
     * Set a listener to handle the access door request click.
     *
     * @param lightListener
     */
    public void setOnAccessDoorActionClickListener(AccessDoorActionClickListener lightListener) {
        accessDoorClickListener = lightListener;
    }

    /**
     * Set a listener to handle the full screen request click.
     *
     * @param listener FullScreenClickListener listener
     */
    public void setOnFullScreenClickListener(FullScreenClickListener listener) {
        fullScreenClickListener = listener;
    }




    ///////////////////// CONTROL SCREENS

    /**
     * Show or hide the stream snapshot image.
     *
     * @param show flag to show/hide the thumbnail.
     */
    public void setShowThumbnail(boolean show) {
        // INVISIBLE rather than GONE keeps the thumbnail's space, so the surrounding layout does
        // not move when it is toggled.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        backgroundThumbnail.setVisibility(visibility);
    }

    /**
     * Set the view with a given thumbnail.
     *
     * @param bitmap the thumbnail image.
     */
    public void setThumbnail(Bitmap bitmap) {
        backgroundThumbnail.setImageBitmap(bitmap);
    }

    /**
     * Listen to the video control play action.
     */
    public interface PlayClickListener {
        /** True opens the stream in full screen, false leaves it. */
        void setFullScreen(boolean fullscreen);
    }

    /**
     * Listen to the video recording action.
     */
    public interface RecClickListener {
    }

    /**
     * Listen to the mic action.
     */
    public interface MicClickListener {
    }

    /**
     * Listen to the full screen action request click.
     */
    public interface FullScreenClickListener {
    }

    /**
     * Listen to the light action request click.
     */
    public interface LightActionClickListener {
        void onClick();
    }

    public interface LockActionClickListener {
        void onClick();
    }

    /**
     * Listen to the access door request click.
     */
    public interface AccessDoorActionClickListener {
        void onClick();
    }

    /**
     * Implement this interface to receive a notification when the stream time extend action is requested.
     */
    public interface StreamTimeExtendClickListener {
    }
}
