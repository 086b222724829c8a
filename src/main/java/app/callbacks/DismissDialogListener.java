/*
 * Dialog button listener shared by several screens: every kind dismisses the dialog except kinds 2
 * and 3, which leave it open.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The button id is never read, so every button of the dialog behaves the same.
        int kind = this.kind;
        DialogInterface d = dialog;
        switch (kind) {
            case 0:
                int i = DeviceInfoActivity.DEFAULT_CODE;
                d.dismiss();
                break;
            case 1:
                int i2 = DeviceSettingsActivity.DEFAULT_VALUE;
                d.dismiss();
                break;
            case 2:
                int i3 = DeviceSettingsActivity.DEFAULT_VALUE;
                // Kinds 2 and 3 leave the dialog on screen; its own default handling decides
                // whether it closes.
                break;
            case 3:
                break;
            case 4:
                int i4 = InvitationGroupCreationActivity.DEFAULT_CODE;
                d.dismiss();
                break;
            case 5:
                d.dismiss();
                break;
            case 6:
                int i5 = LocationMainActivity.DEFAULT_FLAGS;
                d.dismiss();
                break;
            case 7:
                int i6 = LocationRoomCreateActivity.DEFAULT_VALUE;
                d.dismiss();
                break;
            // Any kind above 7 or below 0 also dismisses.
            default:
                d.dismiss();
                break;
        }
    }

    /**
     * Kinds are not validated, and an unknown kind simply dismisses.
     */
    public DismissDialogListener(int kind) {
        this.kind = kind;
    }
}
