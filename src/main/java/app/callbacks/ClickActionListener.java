/*
 * Handles many different button clicks in one listener, picking the action from an int mode fixed
 * at construction. The target object is cast to a different type in each mode, so a mode paired
 * with the wrong target throws ClassCastException when clicked. The actions start activities (some
 * for a result with request code 1), open confirmation and logout dialogs, change an invitation
 * count, start background tasks on new threads, open a Sign in with Apple page in a WebView
 * dialog, return an entered code, and pass clicks on to static payment-sheet helpers. Any mode
 * without its own case, including 1 and 2, runs the default branch.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitation.ui.InvitationGroupListAdapter;
import app.listeners.ActivityClickListener;
import app.listeners.PreviousDayListener;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.clockins.UserClockinListActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupWizardActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.QREnterCodeView;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.stripe.android.paymentsheet.PaymentSheetAddPaymentMethodFragment;
import com.stripe.android.paymentsheet.ui.BaseSheetActivity;
import app.utilities.AppUtils;

import java.util.UUID;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Handled values are 0 and 3 to 15; any other value runs the default branch, which casts the
     * target to BaseSheetActivity.
     */
    public final int mode;
    public final Object target;

    public ClickActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // For this mode the target is a DeviceDetailAdapter whose host is a
                // DeviceInfoActivity.
                var presenter = ((DeviceInfoActivity) ((DeviceDetailAdapter) target).host).presenter;
                final boolean bClockin = presenter.device instanceof EasyClockinDevice;
                // Clock-in devices open the user clock-in list; every other device opens its log
                // screen, with the device uid passed as an extra.
                if (bClockin) {
                    ((ZalnovelActivity) presenter.host).startActivity(new Intent(presenter.activity, UserClockinListActivity.class));
                } else {
                    final var log_intent = new Intent(
                            presenter.activity, ZalnovelDeviceLogsActivity.class);
                    log_intent.putExtra("uid", presenter.device.uid);
                    ((ZalnovelActivity) presenter.host).startActivity(log_intent);
                }
                break;
            case 3:
                // open the room creation activity
                var activity = ((DeviceRoomSelectionActivity) ((RoomListAdapter) target).owner);
                var intent = new Intent(activity, LocationRoomCreateActivity.class);
                // Request code 1 sends the result of the room creation screen back to this
                // activity.
                activity.startActivityForResult(intent, 1);
                break;
            case 4:
                var ota_activity = (ZalnovelDeviceOTA) target;
                // The dialog cannot be cancelled, so the user has to press one of its two buttons.
                // The positive button gets a DialogClickListener10 in mode 3 bound to the OTA
                // activity.
                new AlertDialog.Builder(ota_activity).setCancelable(false)
                        .setMessage(R.string.device_firmware_update_confirmation)
                        .setNegativeButton(R.string.global_cancel, AppUtils.looperExecutor)
                        .setPositiveButton(R.string.global_yes, new DialogClickListener10(3, ota_activity)).show();
                break;
            case 5:
                final var presenter2 = ((InvitationGroupCreationActivity) ((InvitationGroupCreationAdapter) target).activity).presenter;
                final var invitation = presenter2.group.invitationParams;
                // This guard keeps the count from going below zero: 1 becomes 0 and the card is
                // redrawn, then later clicks do nothing.
                if (invitation.subinvitations > 0) {
                    invitation.subinvitations--;
                    ((InvitationGroupCreationActivity) presenter2.view).showCardInfo(invitation);
                }
                break;
            case 6:
                final var adapter = (InvitationGroupListAdapter) target;
                final var scan_intent = new Intent(adapter.activity, QRScanView.class);
                scan_intent.putExtra("requestCode", 4);
                scan_intent.putExtra("show_manual_input", true);
                // The pattern needs at least six ASCII letters or digits: "AB12CD" matches, while
                // "ab12" and "AB-12CD" do not.
                scan_intent.putExtra("code_regex", "^[A-Za-z0-9]{6,}$");
                adapter.activity.startActivityForResult(scan_intent, 1);
                break;
            case 7:
                final var presenter3 = ((InvitationGroupWizardActivity) target).presenter;
                final var intent3 = new Intent((Activity) presenter3.activity, InvitationGroupCreationActivity.class);
                intent3.putExtra("location", presenter3.location);
                intent3.putExtra("card", presenter3.card);
                // The code extra is added only when the presenter holds a code.
                if (presenter3.code != null)
                    intent3.putExtra("code", presenter3.code);
                ((Activity) presenter3.activity).startActivityForResult(intent3, 1);
                break;
            case 8:
                // The target here is the androidx AlertDialog, not the framework dialog used in
                // mode 4.
                var dialog = (androidx.appcompat.app.AlertDialog) target;
                dialog.dismiss();
                break;
            case 9:
                // open the online store in a browser
                var browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse("https://www.shop-vendor.example/es/tienda"));
                ((LocationMainActivity) target).startActivity(browserIntent);
                break;
            case 10:
                var activity2 = (TriggerCreationActivity) target;
                // If nameEdit or its text is null, the NullPointerException is swallowed and the
                // trigger is saved with a null name.
                String name = null;
                try {
                    name = activity2.nameEdit.getText().toString();
                } catch (NullPointerException e) {
                }
                final var the_state = activity2.enableSwitch.isChecked();
                final var holder = activity2.triggerHolder;
                // The trigger gets the uid of its holder's location before the save runs, so it is
                // linked to that location.
                holder.trigger.locUid = holder.location.uid;
                holder.trigger.name = name;
                // The save runs on a new thread, receiving the holder and the switch state read
                // above on the UI thread.
                new Thread(new ActivityTaskRunnable(1, holder, the_state)).start();
                break;
            case 11:
                var activity3 = (UserAccountEditActivity) target;
                final var dialog_builder = new androidx.appcompat.app.AlertDialog.Builder(activity3);
                final var dialog_view = activity3.getLayoutInflater().inflate(R.layout.dialog_logout, null);
                dialog_builder.setView(dialog_view);
                // The dialog is created before the button listeners are attached so that the
                // log-out-all and cancel listeners can be given this dialog.
                final var alert_dialog = dialog_builder.create();
                ((Button) dialog_view.findViewById(R.id.btnLogout)).setOnClickListener(new PreviousDayListener(13, activity3));
                ((Button) dialog_view.findViewById(R.id.btnLogoutAll)).setOnClickListener(new ActivityClickListener(8, activity3, alert_dialog));
                alert_dialog.setTitle(activity3.getText(R.string.logout));
                ((Button) dialog_view.findViewById(R.id.btnCancel)).setOnClickListener(new ClickHandler(11, alert_dialog));
                alert_dialog.show();
                break;
            case 12:
                var activity4 = (UserLoginActivity) target;
                // The Apple sign-in page opens only after the terms box is checked; if it is not,
                // a toast is shown and the case ends.
                if (!activity4.termsCheckBox.isChecked()) {
                    Toast.makeText(
                            activity4, R.string.global_error_login_checkout_terms, Toast.LENGTH_SHORT
                    ).show();
                    break;
                }
                // A new random UUID is sent as the state parameter each time the page opens.
                final var uid = UUID.randomUUID().toString();
                // The request asks for both a code and an id_token, posted back as a form, with
                // name and email scope; the client id and redirect URI come from string resources.
                String url = "https://appleid.apple.com/auth/authorize?response_type=code%20id_token&v=1.5.2&response_mode=form_post" +
                        "&client_id=" + activity4.getString(R.string.apple_client_id) + "&scope=name%20email" +
                        "&state=" + uid + "&redirect_uri=" + activity4.getString(R.string.apple_redirect_uri);
                // The dialog is stored on the activity, which replaces any dialog stored there
                // before.
                activity4.webDialog = new Dialog(activity4);
                // The WebView client is an inner class of the login activity, so it can use that
                // activity's state.
                var client = activity4.new AuthWebViewClient();
                final var webview = new WebView(activity4);
                webview.setWebViewClient(client);
                // JavaScript is turned on in the WebView before the page is loaded.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(url);
                activity4.webDialog.setContentView(webview);
                activity4.webDialog.show();
                break;
            case 13:
                final var activity5 = (QREnterCodeView) target;
                final var result_intent = new Intent();
                // The typed code is returned under "code" with RESULT_OK, and the screen closes.
                result_intent.putExtra("code", activity5.enteredCode);
                activity5.setResult(Activity.RESULT_OK, result_intent);
                activity5.finish();
                break;
            case 14:
                final var view2 = (VideoView2) target;
                // Nothing happens unless a record listener has been set on the video view.
                if (view2.recClickListener != null) {
                    view2.recLayout.setVisibility(View.GONE);
                    view2.liveLayout.setVisibility(View.GONE);
                    view2.recText.setVisibility(View.VISIBLE);
                    // The record listener is assumed to be a DeviceInfoCallback whose target is a
                    // DeviceDetailAdapter.
                    final var info_call = (DeviceInfoCallback) view2.recClickListener;
                    ((DeviceDetailAdapter) info_call.target).isPlaying = true;
                    final var camera_presenter = ((DeviceInfoActivity) ((DeviceDetailAdapter) info_call.target).host).presenter;
                    // The presenter of the adapter's host activity runs DeviceActionTask5 in mode
                    // 1 on a new thread.
                    new Thread(new DeviceActionTask5(camera_presenter, 1)).start();
                }
                break;
            case 15:
                // Passes the fragment and the clicked view to the payment sheet's static helper.
                PaymentSheetAddPaymentMethodFragment.i((PaymentSheetAddPaymentMethodFragment) target, view);
                break;
            default:
                BaseSheetActivity.l((BaseSheetActivity) target, view);
                break;
        }
    }
}
