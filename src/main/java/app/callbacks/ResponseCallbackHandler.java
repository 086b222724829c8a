/*
 * Acts as three unrelated callbacks that share two untyped fields, whose types depend on which
 * callback fires. As a light-action click it reloads child devices and posts an
 * InvitationsLoadTask for the holder one second later. As a Volley error listener it starts a
 * TaskRunnable2 thread with the account manager and context. As a response listener it hands a
 * LocationJsonModel, built from the JSON, to a thread waiting on the shared array.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONObject;

import account.UserAccountManager;
import app.location.LocationJsonModel;
import com.android.volley.Response;
import app.background.TaskRunnable2;

public final class ResponseCallbackHandler implements VideoView2.LightActionClickListener, Response.Listener, Response.ErrorListener {

    public final Object first;
    public final Object second;

    public ResponseCallbackHandler(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick() {
        DeviceDetailAdapter adapter = (DeviceDetailAdapter) first;
        DeviceDetailAdapter.DeviceControlsHolder holder = (DeviceDetailAdapter.DeviceControlsHolder) second;
        ((DeviceInfoActivity) adapter.host).loadChildDevices();
        new Handler(Looper.getMainLooper()).postDelayed(new app.tasks3.InvitationsLoadTask(2, holder), 1000L);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        UserAccountManager manager = (UserAccountManager) first;
        Context context = (Context) second;
        new Thread(new TaskRunnable2(16, manager, context)).start();
    }

    @Override
    public void onResponse(Object response) {
        Invitation[] invitations = (Invitation[]) second;
        JSONObject object = (JSONObject) response;
        // Slot 0 is written and notify is called under the lock on the same array. This lets a
        // thread blocked in invitations.wait() wake and read the result; calling notify outside
        // the lock throws IllegalMonitorStateException.
        synchronized (invitations) {
            invitations[0] = new LocationJsonModel(object);
            invitations.notify();
        }
    }
}
