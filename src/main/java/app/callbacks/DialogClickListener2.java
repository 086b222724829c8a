/*
 * Handles a button click in one of seven dialogs chosen by the action code, casting target and
 * payload to the types that case expects; a target or payload of the wrong type for the code fails
 * with ClassCastException at the cast. Cases return a result to the calling activity, start
 * another activity, start background threads, or queue an invitation cancel request, and the
 * default forwards the click to DeletePaymentMethodDialogFactory.b.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.DeletePaymentMethodDialogFactory;

import account.AuthenticatedRequest;
import account.LocationNavigator;
import account.InvitationCancelListener;
import account.UserAccountManager;
import app.actions.ActionTask;
import app.location.CallbackHandler;
import app.protect.DeviceAccessState;
import broadcast.BroadcastHelper;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    public final Object payload;
    

    public DialogClickListener2(int id, Object deviceLinker, Object goal) {
        action = id;
        target = deviceLinker;
        payload = goal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int id;
        Object param;

        Object context = target;
        Object obj = payload;
        
        id = action;
        param = obj;

        Intent intent;

        switch (id) {
            case 0:
                BrainConnectionConfigActivity configActivity = (BrainConnectionConfigActivity) context;
                int input = BrainConnectionConfigActivity.INITIAL_STATE;
                intent = new Intent();
                intent.putExtra("device", (Device)param);
                // setResult does not close the activity; the device extra reaches the caller only
                // once the activity finishes.
                configActivity.setResult(Activity.RESULT_OK, intent);
                break;
            case 1:
                DeviceInfoActivity activity5 = (DeviceInfoActivity) context;
                Location location = (Location) param;
                DeviceInfoPresenter presenter = activity5.presenter;

                Context ctx;

                // LocationSettingsActivity is started from the presenter's activity, not from
                // activity5, with the location under location_info.
                ctx = presenter.activity;

                intent = new Intent(ctx, LocationSettingsActivity.class);
                intent.putExtra("location_info", location);
                ctx.startActivity(intent);
                break;
            case 2:
                DeviceLinkActivity deviceLinkActivity = (DeviceLinkActivity) context;
                Device device5;
                device5 = (Device) param;
                // The dialog is dismissed before the scan screen opens.
                dialog.dismiss();

                intent = new Intent(deviceLinkActivity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device5);
                intent.putExtra("request_code", 1);
                // 602 is the request code the link activity's onActivityResult receives for this
                // scan; request_code 1 is a separate extra read by the scan screen.
                deviceLinkActivity.startActivityForResult(intent, 602);
                break;
            case 3:
                ProtectDevicesActivity ctx2 = (ProtectDevicesActivity) context;
                Device device4 = (Device) param;
                DeviceAccessState deviceAccessState = ctx2.presenter;

                // BeaconConfigTask runs with false on a new thread, so the click handler returns
                // without waiting for it.
                Thread configThread = new Thread(new BeaconConfigTask(deviceAccessState, device4, false));
                configThread.start();
                break;
            case 4:
                NewUserLandingActivity newUserLandingActivity = (NewUserLandingActivity) context;
                Invitation invitation999 = (Invitation) param;

                LocationNavigator drawerLayout = newUserLandingActivity.presenter;
                UserAccountManager helper = drawerLayout.helper;
                final Context ctx3 = (Context) drawerLayout.activity;

                // Both listeners are handed to the request together with the context and the
                // invitation; CallbackHandler also gets 1 and the account manager helper.
                CallbackHandler listener2 = new CallbackHandler(1, helper, invitation999);
                InvitationCancelListener listener3 = new InvitationCancelListener(helper, ctx3);
                String url3;

                // The URL is the api_url string resource followed by /api/1.0/invitation/cancel.
                url3 = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(ctx3, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/cancel");

                AuthenticatedRequest request999 = new AuthenticatedRequest(url3, listener2, listener3, ctx3, invitation999);
                // The request is queued on the application's shared instance, and the click
                // handler does not wait for it.
                ZalnovelAPP.instance.enqueue(request999);
                break;
            case 5:
                SettingsToggle settingsToggle = (SettingsToggle) context;
                BroadcastHelper broadcastHelper = (BroadcastHelper) param;

                int value = SettingsToggle.DEFAULT_VALUE;
                Thread task;
                // ActionTask gets code 0x1b with the toggle and broadcast helper, on a new thread
                // so the click returns at once.
                task = new Thread(new ActionTask(0x1b, settingsToggle, broadcastHelper));
                task.start();
                break;
            default:
                // The dialog and which are forwarded unchanged.
                DeletePaymentMethodDialogFactory.b((DeletePaymentMethodDialogFactory) context, (PaymentMethod) param, dialog, which);
                break;
        }
    }
}
