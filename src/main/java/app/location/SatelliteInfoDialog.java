/*
 * Builds a dialog for the currently stored location, along with the permission set of the user's
 * role there. The constructor throws NoLocationSelectedException when no location is stored. info
 * must be assigned before showSatelliteDialog is called, because that method reads its url to fill
 * in the message.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.NoLocationSelectedException;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import app.callbacks.DialogActionClickListener;
import app.callbacks.DialogClickListener5;

public final class SatelliteInfoDialog {
    public final DeviceHolder activity;
    public final SatelliteHelper helper;
    public final Location location;
    public final LocationPermissions settings;
    public Invitation info;

    public SatelliteInfoDialog(DeviceHolder activity_) throws NoLocationSelectedException {
        activity = activity_;
        helper = new SatelliteHelper();
        location = Location.getLocation((Context) activity_);
        if (location != null) {
            settings = LocationPermissions.of(location.userSettings.getPermissionTypeOrGuest());
        } else throw new NoLocationSelectedException();
    }

    public void showSatelliteDialog() {
        ((MainSettingsActivity) activity).getClass();
        AlertDialog.Builder builder_ = new AlertDialog.Builder((Context) activity);
        // The second argument is the last path segment of the url, if any
        builder_.setMessage(((Context) activity).getString(R.string.location_info_sat_dialog, ((Context) activity).getString(R.string.global_phone_number_sat), (info.url == null) ? null : info.url.split("/")[info.url.split("/").length - 1]))
                .setPositiveButton(R.string.location_info_sat_dialog_call_now, new DialogActionClickListener(4, (Context) activity))
                .setNegativeButton(R.string.location_info_sat_dialog_cancel_request, new DialogClickListener5(3, (Context) activity))
                .setCancelable(true).show();
    }
}
