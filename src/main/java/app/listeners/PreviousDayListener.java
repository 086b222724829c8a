package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.utils.ui.QREnterCodeView;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.sentiolibrary.models.Invitation;

import app.callbacks.DeviceDetailAdapter;
import app.callbacks.DialogClickListener5;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;

/**
 * Click listener shared by several screens; kind picks the branch and the type the target is cast
 * to. It serves as a button listener (View) and as a dialog button listener.
 * <ul>
 * <li>0, view: attendance configuration list, edits the attendance server URL (target: the list
 * adapter); 0, dialog: device screen, confirms the calibration warning and starts the calibration
 * steps (target: DeviceInfoActivity).</li>
 * <li>2: closes the dialog given as target.</li>
 * <li>3: device detail list, opens the device's video logs.</li>
 * <li>6: invitation list banner, opens the web app in the browser.</li>
 * <li>7: invitation group form, one more sub-invitation.</li>
 * <li>9: home screen drawer, opens the device scan to add a device.</li>
 * <li>12: subscription screen, activates the subscription.</li>
 * <li>13: logout dialog of the account screen, logs out this phone.</li>
 * <li>16: code scanner, opens the manual code entry.</li>
 * </ul>
 */
public final class PreviousDayListener implements View.OnClickListener, DialogInterface.OnClickListener {

    // Request code of the manual code entry started from the scanner; its result reaches the
    // scanner's onActivityResult under "code".
    public static final int REQUEST_MANUAL_CODE = 2;

    /**
     * kind picks both the branch and the class that target is cast to. A mismatched pair throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public PreviousDayListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * This constructor takes the same fields in swapped order, so callers can pass either order.
     */
    public PreviousDayListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored. Only kind 0 does work; every other kind just dismisses the
        // dialog.
        switch (this.kind) {
            case 0:
                ((DeviceInfoActivity) this.target).showCalibrationDialog();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // The view's context is used both to read the preferences and to build the dialog.
                editAttendanceServerUrl(v.getContext(), (BaseAdapter) target);
                break;
            }
            case 2: {
                ((DialogInterface) target).dismiss();
                break;
            }
            case 3: {
                DeviceDetailAdapter adapter = (DeviceDetailAdapter) target;
                // The adapter's host must be a Context so it can start the logs activity.
                Context context = (Context) adapter.host;
                Intent intent = new Intent(context, ZalnovelDeviceLogsActivity.class);
                intent.putExtra("uid", adapter.device.uid);
                // video_logs set to true selects the video logs of the device given by uid.
                intent.putExtra("video_logs", true);
                context.startActivity(intent);
                break;
            }
            case 6: {
                InvitationListActivity activity = (InvitationListActivity) target;
                // The browser opens the address stored in the api_url string resource.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.api_url)));
                activity.startActivity(browserIntent);
                break;
            }
            case 7: {
                InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) target;
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
                Invitation invitation = presenter.group.invitationParams;
                // The count grows by one per click with no upper limit in this code. The card is
                // then redrawn from the same params object.
                invitation.subinvitations++;
                ((InvitationGroupCreationActivity) presenter.view).showCardInfo(invitation);
                break;
            }
            case 9: {
                LocationMainActivity activity = (LocationMainActivity) target;
                activity.startActivity(new Intent(activity, ScanDeviceActivity.class));
                break;
            }
            case 12: {
                // The same activation the update button confirms in its dialog.
                new DialogClickListener5(4, target).onClick(null, DialogInterface.BUTTON_POSITIVE);
                break;
            }
            case 13: {
                UserAccountEditActivity.logout((UserAccountEditActivity) target, null);
                break;
            }
            case 16: {
                QRScanView activity = (QRScanView) target;
                Intent intent = new Intent(activity, QREnterCodeView.class);
                // The scanner forwards its own code_regex extra, so manual entry receives the same
                // pattern.
                intent.putExtra("code_regex", activity.getIntent().getStringExtra("code_regex"));
                activity.startActivityForResult(intent, REQUEST_MANUAL_CODE);
                break;
            }
            default:
                // Unknown kinds ignore view clicks.
                break;
        }
    }

    /**
     * Asks for the attendance server URL; OK stores it in the "PreferencesFile" preferences and
     * redraws the list that shows it (ActionClickListener case 0).
     */
    private static void editAttendanceServerUrl(Context context, BaseAdapter adapter) {
        SharedPreferences preferences = context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // The field starts empty until a URL has been saved.
        input.setText(preferences.getString("url_attendance_server", ""));
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new ActionClickListener(0, adapter, input))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
