package app.ui;

import android.view.View;

import com.sylemex.zalnovel.legacy.ZalnovelVisionVoiceCallActivity;
import com.sylemex.sentiolibrary.stream.ZalnovelTimer;

import api.ZalnovelApiTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API task for a voice call request that switches the voice-call activity's views back to the
 * recording state: recLayout visible, liveLayout and recText gone. A failed request or an error
 * response makes the switch at once, and an error response also shows its error_code through
 * showError. Otherwise cacheLocationResponse starts a 20-second timer whose finish makes the same
 * switch.
 */
public final class VoiceCallCallback extends ZalnovelApiTask {

    public final ZalnovelVisionVoiceCallActivity activity;

    /**
     * The first activity is the one whose views are changed; the second is passed to the
     * superclass as its context.
     */
    public VoiceCallCallback(ZalnovelVisionVoiceCallActivity activity, ZalnovelVisionVoiceCallActivity activity1) {
        super(activity1);
        this.activity = activity;
    }

    @Override
    public void onRequestFailed() {
        ZalnovelVisionVoiceCallActivity activity = this.activity;

        activity.recLayout.setVisibility(View.VISIBLE);
        activity.liveLayout.setVisibility(View.GONE);
        activity.recText.setVisibility(View.GONE);
    }

    @Override
    public void handleErrorResponse(String result) {
        ZalnovelVisionVoiceCallActivity activity = this.activity;

        try {
            activity.recLayout.setVisibility(View.VISIBLE);
            activity.liveLayout.setVisibility(View.GONE);
            activity.recText.setVisibility(View.GONE);
            JSONObject resObj = new JSONObject(result);
            // If the body isn't JSON or has no integer error_code, the views have already been
            // switched and no error is shown.
            ZalnovelVisionVoiceCallActivity.showError(activity, resObj.getInt("error_code"));
        } catch (JSONException e) {
            // Do nothing
        }
    }

    @Override
    public void cacheLocationResponse(String result) {
        ZalnovelVisionVoiceCallActivity activity = this.activity;

        // The timer is stored in the activity's timer field. onTick does nothing, so only
        // onFinish, after 20,000 ms, changes the views.
        activity.timer = new ZalnovelTimer(20000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                VoiceCallCallback callback = VoiceCallCallback.this;
                ZalnovelVisionVoiceCallActivity activity = callback.activity;

                activity.recLayout.setVisibility(View.VISIBLE);
                activity.liveLayout.setVisibility(View.GONE);
                activity.recText.setVisibility(View.GONE);
            }
        };
        activity.timer.start();
    }
}
