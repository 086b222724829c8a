/*
 * Click listener whose code, fixed in the constructor, decides whether the clicked dialog is
 * dismissed: codes 2 and 3 leave it open, and codes 0, 1, 4, 5, 6 and any other close it. The
 * clicked button index is not used.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class DialogDismissListener3 implements DialogInterface.OnClickListener {
    public final int which;
    @Override
    public final void onClick(DialogInterface di, int which) {
        // Switches on the field set in the constructor, which the parameter of the same name
        // shadows only in name.
        switch (this.which) {
            case 0:
                int b = DeviceSettingsActivity.DEFAULT_VALUE;
                di.dismiss();
                break;
            case 1:
                int x = DeviceSettingsActivity.DEFAULT_VALUE;
                di.dismiss();
                break;
            case 2:
                int y = DeviceSettingsActivity.DEFAULT_VALUE;
                // Codes 2 and 3 leave the dialog open.
                break;
            case 3:
                break;
            case 4:
                int x2 = LocationMainActivity.DEFAULT_FLAGS;
                di.dismiss();
                break;
            case 5:
                int x10 = LocationRoomCreateActivity.DEFAULT_VALUE;
                di.dismiss();
                break;
            case 6:
                int b2 = LocationSettingsActivity.VISIBLE;
                di.dismiss();
                break;
            default:
                int b3 = LocationSettingsActivity.VISIBLE;
                di.dismiss();
                break;
        }
    }

    /**
     * Stores the code that run's switch reads.
     */
    public DialogDismissListener3(int i) {
        this.which = i;
    }
}
