/*
 * Dialog button listener whose button id picks a case: ids 1 to 4 dismiss the dialog, id 0 returns
 * without acting on it, and any other id is handed to MobileConfigureWizard.onDismissClicked with
 * the same dialog and button index.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;

public final class DialogDismissListener2 implements DialogInterface.OnClickListener {
    public final int buttonId;

    public DialogDismissListener2(final int buttonId) {
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i) {
        switch (this.buttonId) {
            case 0: {
                // Button 0 never calls dismiss on the dialog.
                int initialState = BrainConnectionConfigActivity.INITIAL_STATE;
                return;
            }
            case 1: {
                int defaultValue = DeviceInfoActivity.DEFAULT_CODE;
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                int defaultValue = DeviceSettingsActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                int defaultValue = ProtectDevicesActivity.NONE;
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                int zeroValue = ReservationConfigCreationActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                return;
            }
            default:
                // Every id outside 0 to 4, negatives included, is delegated, so a new id needs its
                // own case above this default.
                MobileConfigureWizard.onDismissClicked(dialogInterface, i);
        }
    }
}
