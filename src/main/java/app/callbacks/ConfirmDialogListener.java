/*
 * Handles a dialog button click by choosing the follow-up from kind. Each branch casts the stored
 * activity to the screen it belongs to. It then opens another dialog, starts a screen, finishes
 * with a result, or starts a background thread. No branch reads which, so the listener acts the
 * same on whichever button it is attached to.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Location;

import app.invitation.ui.GroupCreationPresenter;
import app.tasks3.InvitationsLoadTask;

/**
 * kind selects the action and fixes which ZalnovelActivity subclass activity must be. 0 is link, 1
 * is settings, 2 is OTA, 3 is group creation, and anything else is protect config.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * Typed as the common base so that one class can serve every screen. A mismatch with kind
     * fails at the cast in onClick.
     */
    public final ZalnovelActivity activity;

    public ConfirmDialogListener(ZalnovelActivity zalnovelActivity, int kind) {
        this.kind = kind;
        this.activity = zalnovelActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                DeviceLinkActivity linkActivity = (DeviceLinkActivity) this.activity;
                // The first dialog is dismissed before the second is built, so the two are never
                // shown together.
                dialogInterface.dismiss();
                // Replaces the current dialog with a second confirmation: OK closes the link screen,
                // Cancel asks for the coordinates again.
                new AlertDialog.Builder(linkActivity)
                        .setMessage(linkActivity.getString(R.string.device_link_cancel_confirm_dialog))
                        .setPositiveButton(R.string.ok, new DialogClickListener4(linkActivity, 1))
                        .setNegativeButton(R.string.cancel, new DialogClickListener4(linkActivity, 0)).show();
                return;
            }
            case 1: {
                DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) this.activity;
                dialogInterface.dismiss();
                DevicePresenter presenter = settingsActivity.presenter;
                // The scan screen opens in replacement mode with the current device. Its room is
                // fixed, and its category comes from the device type through groupIndexOf.
                int category = DeviceGroup.groupIndexOf(presenter.device.type);
                ConnectionTarget view = presenter.activity;
                Intent intent = new Intent((Context) view, ScanDeviceActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("room", presenter.device.roomUid);
                intent.putExtra("room_editable", false);
                intent.putExtra("replacement", true);
                intent.putExtra("replacement_device", presenter.device);
                ((Activity) view).startActivityForResult(intent, 92);
                return;
            }
            case 2: {
                ZalnovelDeviceOTA ota = (ZalnovelDeviceOTA) this.activity;
                Intent intent = new Intent();
                // The chosen update's version goes back under updated_version with RESULT_OK.
                // setResult has to come before finish, or the caller does not receive the result.
                intent.putExtra("updated_version", ota.selectedUpdate.version);
                ota.setResult(Activity.RESULT_OK, intent);
                ota.finish();
                return;
            }
            case 3: {
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) this.activity).presenter;
                // The load runs on a new plain thread, so the click handler returns at once.
                new Thread(new InvitationsLoadTask(13, presenter)).start();
                return;
            }
            default: {
                ProtectConfigActivity protectActivity = (ProtectConfigActivity) this.activity;
                Intent intent = new Intent(protectActivity, LocationSettingsActivity.class);
                // The location is passed twice, as the object itself and as its JSON string. Both
                // casts require controller.data to be a Location.
                intent.putExtra("location", (Location) protectActivity.controller.data);
                intent.putExtra("location_info", ((Location) protectActivity.controller.data).toJSONObject().toString());
                protectActivity.startActivity(intent);
                return;
            }
        }
    }
}
