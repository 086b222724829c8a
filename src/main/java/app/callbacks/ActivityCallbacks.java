/*
 * Adapts four unrelated callback interfaces onto one class that holds a single untyped target,
 * which each callback casts to the type it expects. The lock-action click expects a device info
 * screen, the garage access result a device card holder, the HTML submit a challenge web view, and
 * the Volley response a users-inside loader. The caller must pass the target that matches the
 * callback it registers, or the cast fails when the first event arrives.
 */
package app.callbacks;

import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.stripe.android.stripe3ds2.views.ChallengeZoneWebView;
import com.stripe.android.stripe3ds2.views.ThreeDS2WebViewClient;

import app.data.Friend;
import com.android.volley.Response;
import app.protect.UsersInsideAdapter;
import app.protect.UsersInsideLoader;
import device.ui.DeviceCardViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ActivityCallbacks implements VideoView2.LockActionClickListener, Response.Listener, GarageDoorDevice.ResultCallback, ThreeDS2WebViewClient.OnHtmlSubmitListener {
    public final Object target;

    public ActivityCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick() {
       ((DeviceInfoActivity) (DeviceInfoHost) this.target).refreshChildDevices();
    }

    @Override
    public final void onResult(boolean hasAccess) {
        // Receives the result of the garage door access check that DeviceActionTask9 starts; true
        // shows the holder's access view and false removes it from the layout.
        DeviceCardViewHolder deviceViewHolder2 = (DeviceCardViewHolder) this.target;
        if (hasAccess) {
            deviceViewHolder2.accessView.setVisibility( View.VISIBLE);
        } else {
            deviceViewHolder2.accessView.setVisibility( View.GONE);
        }
    }

    @Override
    public final void onHtmlSubmit(String str) {
        ChallengeZoneWebView.a((ChallengeZoneWebView) target, str);
    }

    @Override
    public final void onResponse(Object obj) {
       UsersInsideLoader requestsHandler = (UsersInsideLoader)target;
        JSONObject response = (JSONObject)obj;
        requestsHandler.getClass();
        // Rebuilds the list of people inside the zone from the within_zone array of the JSON
        // response.
        ArrayList<Friend> insideUsers = Friend.fromJsonArray(response.optJSONArray("within_zone"));
       ProtectUsersInsideActivity usersInsideActivity = (ProtectUsersInsideActivity) requestsHandler.presenter.activity;
        usersInsideActivity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The first response creates the adapter; later ones replace its users list and notify it,
        // so the same adapter is reused rather than rebuilt on every response.
        if (usersInsideActivity.usersList.getAdapter() == null) {
            usersInsideActivity.usersList.setAdapter(new UsersInsideAdapter(usersInsideActivity, insideUsers));
        } else {
            UsersInsideAdapter adapter = (UsersInsideAdapter) usersInsideActivity.usersList.getAdapter();
            adapter.users = insideUsers;
            adapter.notifyDataSetChanged();
        }
    }
}
