/*
 * A dialog button listener that picks its action from an int mode and casts the target to the type
 * that action needs. Mode 1 opens this app's system settings page, mode 2 finishes the invitation
 * group screen with RESULT_OK, and mode 3 runs a presenter task on a new thread. Any other mode
 * passes the click to a static payment-auth helper, with the target as a JsResult.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;

import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.stripe.android.view.PaymentAuthWebChromeClient;

public final class DialogClickListener7 implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogClickListener7(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
                var activity = (ScanDeviceActivity) target;
                // open this app's system settings page
                var intent = new Intent();
                // The application details settings action, with a "package" URI built from this
                // app's package name, opens this app's system settings page.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                break;
            case 2:
                var activity2 = (InvitationGroupCreationActivity) target;
                // RESULT_OK is set before finish() so that the calling activity receives it.
                activity2.setResult(Activity.RESULT_OK);
                activity2.finish();
                break;
            case 3:
                LocationMainPresenter presenter = ((LocationMainActivity) target).presenter;
                // Presenter task 6 runs on its own thread, so the dialog click returns at once.
                new Thread(new app.location.PresenterTask(presenter, 6)).start();
                break;
            default:
                // The target must be a JsResult here, and the dialog and which values are passed
                // on unchanged.
                PaymentAuthWebChromeClient.a((JsResult) target, dialog, which);
                break;
        }
    }
}
