/*
 * Records a voice message while the talk button is held and sends it to the intercom as Base64 AAC
 * audio in an MPEG-4 file. The recorder field is the state the methods share: startRecording sets
 * it, stopRecordingAndSend stops, releases and clears it, and onDestroy releases one still open.
 * The device comes from the parcel extra or, failing that, from a lookup by "uid", and the screen
 * closes when neither gives one. A sent message swaps the record layout for the live layout, and
 * VoiceCallCallback receives this activity.
 */
package com.sylemex.zalnovel.legacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import com.sylemex.sentiolibrary.stream.ZalnovelTimer;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.VoiceCallCallback;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Talks through a Vision intercom ("device" extra, or its "uid"): while the talk button is held
 * the phone records, on release the message is sent to the device (VoiceCallCallback, a legacy
 * op-code call) and the screen shows it playing there for 20 seconds, then goes back to record
 * mode.
 */
public class ZalnovelVisionVoiceCallActivity extends ZalnovelActivity {
    /** Legacy op code of the voice message call (api.ZalnovelApiTask). */
    public static final int OP_VOICE_CALL = 611;
    /**
     * Request code of the microphone permission, asked for in onCreate and again on each press
     * while it is still missing.
     */
    public static final int REQUEST_RECORD_AUDIO = 1;

    public Device device;
    public LinearLayout recLayout;
    public LinearLayout liveLayout;
    public TextView recText;
    /** Counts down the time the message plays on the device; set by VoiceCallCallback. */
    public ZalnovelTimer timer;
    /**
     * Null when nothing is recording; non-null only between a successful start and the release
     * after it.
     */
    private MediaRecorder recorder;
    /**
     * One cache file is reused, so each recording overwrites the one before.
     */
    private File recording;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vision_voice_call);
        super.onCreate(savedInstanceState);
        setTitle(R.string.vision_voice_call_title);

        // The parcel extra wins; the uid lookup runs only when it gives no device.
        this.device = getIntent().getParcelableExtra("device");
        if (this.device == null && getIntent().hasExtra("uid")) {
            this.device = Device.getDevice(this, getIntent().getStringExtra("uid"));
        }
        if (this.device == null) {
            finish();
            return;
        }

        this.recLayout = findViewById(R.id.layoutVoiceRecord);
        this.liveLayout = findViewById(R.id.layoutVoiceLive);
        this.recText = findViewById(R.id.tvVoiceRecording);
        this.recording = new File(getCacheDir(), "vision_voice_call.m4a");

        // Down starts and up or cancel stop, so a gesture the system cancels still ends the
        // recording; returning false lets the view handle the touch as well.
        findViewById(R.id.btnVoiceTalk).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecordingAndSend();
            }
            return false;
        });

        // Asking here lets the permission be granted before the first press.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    private void startRecording() {
        // With the permission still missing, the press only asks for it and records nothing;
        // recording needs a later press.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        try {
            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order (source, format, encoder, output, prepare, start);
            // another order throws IllegalStateException.
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.recorder.setOutputFile(this.recording.getPath());
            this.recorder.prepare();
            this.recorder.start();
            this.recText.setVisibility(View.VISIBLE);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A null recorder makes the following release a no-op, so no message is sent.
            this.recorder = null;
        }
    }

    private void stopRecordingAndSend() {
        // Reached on release when the press did not start a recording.
        if (this.recorder == null) {
            return;
        }
        byte[] audio;
        try {
            this.recorder.stop();
            audio = readRecording();
        } catch (IOException | RuntimeException e) {
            // Stopping right after starting leaves no data.
            e.printStackTrace();
            audio = null;
        } finally {
            // Runs on every path, so the microphone is freed even when stop throws.
            this.recorder.release();
            this.recorder = null;
        }
        this.recText.setVisibility(View.GONE);
        // An empty or failed recording sends nothing and keeps the record layout shown.
        if (audio == null || audio.length == 0) {
            return;
        }
        this.recLayout.setVisibility(View.GONE);
        this.liveLayout.setVisibility(View.VISIBLE);
        // The op code comes first, then key and value pairs; NO_WRAP keeps line breaks out of the
        // Base64 text.
        new VoiceCallCallback(this, this).execute(String.valueOf(OP_VOICE_CALL),
                "uid", this.device.uid, "audio", Base64.encodeToString(audio, Base64.NO_WRAP));
    }

    private byte[] readRecording() throws IOException {
        FileInputStream in = new FileInputStream(this.recording);
        try {
            // The array is sized from the file length, and the loop repeats because read may
            // return fewer bytes than asked; an early end of stream leaves the rest as zeros.
            byte[] data = new byte[(int) this.recording.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** Shows the error the call answered with. */
    public static void showError(ZalnovelVisionVoiceCallActivity activity, int errorCode) {
        // The text is the error string with the code in brackets, e.g. a code of 500 gives the
        // string followed by " (500)".
        Toast.makeText(activity, activity.getString(R.string.error) + " (" + errorCode + ")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not run after the screen is gone, and frees a recorder
        // left open by a press still held.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
    }
}
