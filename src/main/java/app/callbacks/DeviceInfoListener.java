/*
 * Routes UI, network and stream callbacks from the device info screen to work on other objects. A
 * callback invoked on an instance built with the wrong target type fails with a
 * ClassCastException. Button clicks and stream errors start worker threads running
 * DeviceActionTask9 or DeviceActionTask5, while trigger responses are parsed on the caller's
 * thread and applied through a main-looper post.
 */
package app.callbacks;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.triggers.ContextPair;
import app.triggers.LocationListRefresher;
import app.triggers.TriggerListLoader;

import broadcast.BroadcastHelper;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.stream.ZalnovelStreamConnection;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One listener whose target type depends on the interface that is called: DeviceInfoHost,
 * DeviceDetailAdapter, ContextPair or DeviceInfoPresenter. Each callback casts the target
 * accordingly.
 */
public final class DeviceInfoListener implements DeviceCardView.OnActionButtonClickListener, VideoView2.AccessDoorActionClickListener, ZalnovelStreamConnection.OnStreamErrorListener, Response.Listener {

    public final Object target;

    public DeviceInfoListener(Object obj) {
        this.target = obj;
    }

    @Override // com.sylemex.zalnovel.utils.ui.VideoView2.AccessDoorActionClickListener
    public final void onClick() {
        ((DeviceInfoActivity) ((DeviceInfoHost) this.target)).loadRoomDevice();
    }

    @Override // com.sylemex.zalnovel.utils.ui.DeviceCardView.OnActionButtonClickListener
    public final void onActionButtonClick(ActionButton actionButton) {
        DeviceDetailAdapter deviceDetailAdapter = (DeviceDetailAdapter) this.target;
        // The clicked button's id is recorded in pendingActions with a null value before any work
        // starts.
        deviceDetailAdapter.pendingActions.put((DeviceCardView.ActionButtonId) actionButton.getTag(), null);
        DeviceCardView.ActionButtonId actionButtonId = (DeviceCardView.ActionButtonId) actionButton.getTag();
        DeviceInfoPresenter devicePresenter = ((DeviceInfoActivity) deviceDetailAdapter.host).presenter;
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance((Context) devicePresenter.host);
        ChangeReceiver receiver = new ChangeReceiver(devicePresenter, actionButtonId);
        // The receiver is registered before the thread starts, so it is already listening when the
        // task runs; the task is handed both the helper and the receiver.
        broadcastHelper.registerReceiver(receiver, new IntentFilter("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED"));
        new Thread(new DeviceActionTask9(devicePresenter, actionButtonId, broadcastHelper, receiver, 0)).start();
    }

    @Override // network.Response.Listener
    public final void onResponse(Object obj) {
        ContextPair contextPair = (ContextPair) this.target;
        JSONArray jSONArray = (JSONArray) obj;
        // Parsing happens on the thread delivering the response; only the list refresh is posted
        // to the main thread.
        ArrayList<Trigger> arrayListFromJsonArray = Trigger.fromJsonArray(jSONArray);
        TriggerListLoader triggerListLoader = contextPair.helper;
        new Handler(Looper.getMainLooper()).post(new LocationListRefresher(triggerListLoader, arrayListFromJsonArray));
    }

    @Override // com.sylemex.sentiolibrary.stream.ZalnovelStreamConnection.OnStreamErrorListener
    public final void onStreamError(int errorCode) {
        DeviceInfoPresenter devicePresenter = (DeviceInfoPresenter) this.target;
        // Error handling runs on a new thread, while clearing the selection runs on the caller's
        // thread right away.
        // The stream is torn down (DeviceActionTask5 case 0).
        new Thread(new DeviceActionTask5(devicePresenter, 0)).start();
        ((DeviceInfoActivity) devicePresenter.host).clearAdapterSelection();
    }
}
