/*
 * Dialog click handler whose action code picks both the operation and the runtime type of target.
 * Each case casts target to the class it expects, so a mismatched pair throws ClassCastException.
 * Most cases either finish or launch an activity directly, or start a numbered task on a new
 * thread so the dialog callback does not block. The default case posts a status runnable to the
 * main looper.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import api.ApiRequest;
import app.location.LocationApi;
import app.location.LocationUpdater;
import app.location.SatelliteInfoDialog;
import app.location.UserIdRequest;
import app.location.VolleyCallback;
import app.tasks2.RunnableTask;
import device.ui.SettingsStatusRunnable;
import app.tasks3.InvitationsLoadTask;
import util.ResponseParser;
import subscriptions.SubscriptionInfoState;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;

    public DialogClickListener5(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                DeviceLinkActivity deviceLinkActivity = (DeviceLinkActivity) this.target;
                int defaultIndex = DeviceLinkActivity.defaultIndex;
                deviceLinkActivity.getClass();
                // The dialog is dismissed before the link screen finishes.
                dialogInterface.dismiss();
                deviceLinkActivity.finish();
                return;
            case 1:
                ((DeviceSettingsActivity) ((DeviceSettingsAdapter) this.target).host).runStressTest(null);
                return;
            case 2:
                LocationUpdater locationSettingsPresenter = ((LocationSettingsActivity) this.target).presenter;
                LocationApi helper = locationSettingsPresenter.helper;
                Context callbackContext = (Context) locationSettingsPresenter.callback;
                String invitationUid = locationSettingsPresenter.location.userSettings.invitationUid;
                helper.getClass();
                // The request URL is built from the api_url string resource and the
                // invitation-cancel path, and the request carries the invitation uid; enqueue only
                // queues it on the app-wide request queue.
                UserIdRequest request = new UserIdRequest(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(callbackContext, R.string.api_url, new StringBuilder(),
                        "/api/1.0/invitation/cancel"), new VolleyCallback(1), new ResponseParser(), callbackContext, invitationUid);
                ZalnovelAPP.instance.enqueue(request);
                // InvitationsLoadTask action 17 then runs for the presenter on its own thread.
                new Thread(new InvitationsLoadTask(17, locationSettingsPresenter)).start();
                return;
            case 3:
                SatelliteInfoDialog satelliteInfoDialog = ((MainSettingsActivity) this.target).presenter;
                satelliteInfoDialog.getClass();
                // RunnableTask 17 is started before the dialog is dismissed.
                new Thread(new RunnableTask(17, satelliteInfoDialog)).start();
                dialogInterface.dismiss();
                return;
            case 4:
                SubscriptionInfoState paymentMethodsState = ((SubscriptionInfoActivity) this.target).state;
                paymentMethodsState.getClass();
                new Thread(new RunnableTask(23, paymentMethodsState)).start();
                return;
            case 5:
                HelpActivity helpActivity = (HelpActivity) this.target;
                // Spaces are stripped so the tel URI holds none, for example "900 123 456" becomes
                // "900123456"; ACTION_DIAL only fills in the dialer and places no call.
                String phoneNumber = helpActivity.getString(R.string.sat_phone_number).replace(" ", "");
                helpActivity.startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phoneNumber, (String) null)));
                dialogInterface.dismiss();
                return;
            case 6:
                ApiRequest apiRequest = (ApiRequest) this.target;
                Context context = apiRequest.context;
                String packageName = context.getPackageName();
                // Opens the Play Store listing for this app's own package name, using the
                // request's context.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return;
            default:
                SettingsToggle settingsToggle = (SettingsToggle) this.target;
                int defaultValue = SettingsToggle.DEFAULT_VALUE;
                settingsToggle.getClass();
                // Status action 3 is posted to the main looper, so the toggle is updated on the UI
                // thread whatever thread runs this.
                new Handler(Looper.getMainLooper()).post(new SettingsStatusRunnable(settingsToggle, 3));
                return;
        }
    }
}
