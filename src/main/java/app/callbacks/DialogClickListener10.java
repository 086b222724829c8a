/*
 * Serves many dialogs as one button listener: kind picks the action and target is cast to the
 * object that action needs, so a mismatched pair fails with ClassCastException. Most kinds act
 * directly on the UI thread by opening a screen, changing state or showing a further dialog. Kinds
 * 2 and 4 hand their work to new threads. The default kind shows a progress dialog and then sends
 * a location color update through the app's request queue.
 */
package app.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import androidx.compose.ui.platform.StringHelpers;

import app.widgets.ColorPickerDialog;
import device.ui.ConnectingDialogFragment;
import app.invitations.InvitationSession;
import app.location.ActivityHost;
import app.location.LocationColorRequest;
import app.location.LocationApi;
import app.location.LocationResponseHandler;
import app.location.LocationUpdater;
import app.tasks2.RunnableTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.position.ZalnovelPositionAcquisitionActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

public final class DialogClickListener10 implements DialogInterface.OnClickListener {
    /**
     * 0 to 8 select a case in onClick; any other value is the color picker confirmation.
     */
    public final int kind;
    public final Object target;

    public DialogClickListener10(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                DeviceInfoActivity activity = (DeviceInfoActivity) target;
                activity.showCalibrationDialog();
                return;
            }
            case 1: {
                DeviceSettingsAdapter holder = (DeviceSettingsAdapter) target;

                // The first dialog is dismissed before the reboot confirmation is built, so only
                // one is on screen; OK there goes to ResetBrainDialogListener kind 1.
                dialogInterface.dismiss();
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String title = activity.getString(R.string.reboot_brain);
                builder.setTitle(title);
                builder.setMessage(activity.getString(R.string.are_you_sure_want_reboot_brain));

                int ok = android.R.string.ok;
                DialogInterface.OnClickListener dl = new ResetBrainDialogListener(activity, 1);
                builder.setPositiveButton(ok, dl);

                int cancel = android.R.string.cancel;
                dl = new DialogDismissListener2(2);
                builder.setNegativeButton(cancel, dl);

                builder.show();
                return;
            }
            case 2: {
                ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) target;

                // sendPost is true only when the negative button was pressed; any other button
                // passes false.
                boolean sendPost = i == DialogInterface.BUTTON_NEGATIVE;
                // The indeterminate progress dialog is created here and passed to BeaconConfigTask
                // together with the flag, and that task runs on a new thread.
                ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                        activity.getString(R.string.connecting), true);

                Thread thread = new Thread(new BeaconConfigTask(activity, sendPost, progressDialog));
                thread.start();
                return;
            }
            case 3: {
                ZalnovelDeviceOTA otaActivity = (ZalnovelDeviceOTA) target;
                otaActivity.setState(ZalnovelDeviceOTA.OtaState.DOWNLOADING_AND_UNPACKING_FIRMWARE);
                return; }

            case 4: {
                InvitationSession session = ((InvitationCreationActivity) target).session;
                // RunnableTask kind 10 with the invitation session runs on a new thread rather
                // than in this click handler.
                RunnableTask t = new RunnableTask(10, session);
                new Thread(t).start();
                return;
            }

            case 5: {
                LocationMainActivity context = (LocationMainActivity) target;
                final String appPackageName = context.getPackageName();
                // Builds the Play Store listing address from this app's own package name and opens
                // it with ACTION_VIEW.
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                Uri marketUri = Uri.parse(url);
                Intent openStoreIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                context.startActivity(openStoreIntent);

            } return;

            case 6: {
                LocationUpdater presenter = ((LocationSettingsActivity) target).presenter;

                ActivityHost activity = presenter.callback;
                // The position acquisition screen is started for result with request code 3 from
                // the presenter's callback, which must be both a Context and a ZalnovelActivity.
                Intent myIntent = new Intent((Context) activity, ZalnovelPositionAcquisitionActivity.class);
                ((ZalnovelActivity) activity).startActivityForResult(myIntent, 3);
                return;
            }

            case 7: {
                ProtectMenuActivity act = ((ProtectMenuActivity) target);
                // The payment screen is started from the presenter's view cast to Context, not
                // from the activity itself.
                Context act2 = (Context) act.presenter.view;
                act2.startActivity(new Intent(act2, PaymentMethodManageActivity.class));
                break;
            }

            case 8: {
                UserLoginActivity activity = (UserLoginActivity) target;

                dialogInterface.dismiss();

                try {
                    // Any failure while hiding the keyboard is ignored, including a null current
                    // focus when no view has focus.
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // Do nothing
                }
                return;
            }
            default: {
                ColorPickerDialog dialog = (ColorPickerDialog) target;
                String color = dialog.htmlCodeText.getText().toString();
                // The dialog must be a LocationSettingsActivity.ColorDialog, whose outer activity
                // supplies the presenter.
                LocationUpdater presenter = ((LocationSettingsActivity.ColorDialog) dialog).outer.presenter;
                ActivityHost callback = presenter.callback;
                Context context = (Context) callback;
                String message1  = context.getString(R.string.configuring);
                LocationSettingsActivity activity = (LocationSettingsActivity) callback;
                (activity.progressDialog = new ConnectingDialogFragment(message1)).prepare();
                activity.progressDialog.show(activity.getSupportFragmentManager(), "Loading");
                String mHtmlColor = color;
                // Text without a leading # loses its first two characters and gains a #: for
                // example, FF336699 becomes #336699. Text shorter than two characters makes
                // substring throw.
                if (!mHtmlColor.startsWith("#")) {
                    mHtmlColor = "#" + mHtmlColor.substring(2);
                }

                Location mLocation = presenter.location;
                LocationApi helper = presenter.helper;
                // The endpoint is the location customization update path appended to the api_url
                // string resource.
                String url1 = StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                        "/api/1.0/location/customization/update");
                LocationResponseHandler customizationSuccessListener =
                        new LocationResponseHandler(helper, mLocation, context, 0);

                // Errors go to a SilentErrorListener, and successes go to LocationResponseHandler
                // kind 0 with the same location and context.
                Response.ErrorListener customizationErrorListener =
                        new android.support.v4.media.SilentErrorListener();
                LocationColorRequest sendColorRequest =
                        new LocationColorRequest(url1, customizationSuccessListener, customizationErrorListener, context, mLocation, mHtmlColor);
                // The request is handed to the app-wide queue held by ZalnovelAPP.instance.
                ZalnovelAPP.instance.enqueue(sendColorRequest);
            }
        }
    }
}
