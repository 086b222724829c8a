/*
 * One listener object serves four callback interfaces, and each callback reads source as a
 * different type. Connection steps expect an OTA activity, stream packets a video decoder, Volley
 * errors a LocationApi and Volley responses a RequestHolder. Each method casts source on entry, so
 * an instance works only for the interface it was registered with; any other use throws
 * ClassCastException. onResponse and the 523 error branch post their UI work to the main looper.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.stream.ZalnovelStreamConnection;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;
import com.sylemex.sentiolibrary.stream.StreamPacket;

import org.json.JSONException;
import org.json.JSONObject;

import app.firmware.ConnectionStepListener;
import app.invitations.InvitationListPresenter;
import app.invitations.InvitationListView;
import app.invitations.RequestHolder;
import app.location.ActivityHost;
import app.location.LocationApi;
import app.location.LocationCallback;
import app.location.LocationUpdater;
import com.android.volley.Response;
import app.tasks2.RunnableTask;

public final class CallbackListener implements ZalnovelStreamConnection.OnPacketReceivedListener, ConnectionStepListener, Response.Listener, Response.ErrorListener {

    /**
     * Its runtime type depends on which callback this instance serves; the cast at the top of each
     * method shows the type expected.
     */
    public final Object source;

    public CallbackListener(Object obj){
        this.source = obj;
    }

    /**
     * A step of 1 means success and moves on to the post-execute state. Any other value retries
     * device discovery once, guarded by deviceOTA.retried. Example: steps 0 then 0 give
     * DEVICE_FIND, then END_ERROR.
     */
    public final void advanceOtaStep(int step) {
        ZalnovelDeviceOTA deviceOTA = (ZalnovelDeviceOTA) this.source;
        if (step == 1) {
            deviceOTA.setState(ZalnovelDeviceOTA.OtaState.POST_EXECUTE_STEP);
        } else if (!deviceOTA.retried) {
            // Look for the device once more before giving up
            deviceOTA.retried = true;
            deviceOTA.setState(ZalnovelDeviceOTA.OtaState.DEVICE_FIND);
        } else {
            deviceOTA.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }

    @Override
    public final void onPacketReceived(StreamPacket packet) {
        ZalnovelVideoDecoder decoder = (ZalnovelVideoDecoder) this.source;
        // Packets that are not video are dropped, and only the packet buffer reaches the decoder.
        if (packet.isVideo()) {
            decoder.decode(packet.buffer);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LocationCallback callback     = ((LocationApi)this.source).callback;
        // Errors that carry no network response are ignored without any feedback.
        if (error.networkResponse != null) {
            try {
                // The body is decoded with the platform default charset. Only error_code 523 leads
                // to an action; every other code is ignored.
                JSONObject jObjErrror = new JSONObject(new String(error.networkResponse.data));
                if (jObjErrror.getInt("error_code") == 523) {
                    LocationUpdater updater = (LocationUpdater)callback;
                    Handler handler = new Handler(Looper.getMainLooper());
                    ActivityHost activityHost = updater.callback;
                    handler.post(new RunnableTask(16, activityHost));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                LocationSettingsActivity locationSettingsActivity = (LocationSettingsActivity)((LocationUpdater)callback).callback;
                Toast.makeText(locationSettingsActivity, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onResponse(Object response) {
        RequestHolder requestHolder  = (RequestHolder)this.source;
        InvitationListView list = ((InvitationListPresenter)requestHolder.repository).host;
        Context context = (Context)list;
        // The preferences file is named by the current location UID, so the banner flag is kept
        // separately for each location.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Location.getCurrentLocationUID(context), 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("invitations_banner", true);
        edit.apply();
        Handler handler = new Handler(Looper.getMainLooper());
        // hideBanner runs on the main looper, and the cast requires the invitation list host to be
        // a ZalnovelActivity.
        handler.post(() -> ((com.sylemex.zalnovel.utils.ZalnovelActivity) list).hideBanner());
    }

}
