/*
 * Two steps of location removal, chosen by action code. Action 0 removes the location's geofence
 * from the geofence client. It then exits the location's zone with reason
 * LOCATION_COORDINATES_REMOVED, passing false as the last flag. Any other code runs after deleting
 * the last owner location was refused. It closes the progress dialog if one is showing and shows
 * an alert with that error.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationSettingsActivity;

import java.util.Collections;

import app.callbacks.DialogDismissListener4;
import device.ui.ConnectingDialogFragment;
import geofence.GeofenceManager;
import geofence.TriggerReason;

public final class LocationDeleteTask implements Runnable {

    public final int action;

    public final LocationUpdater updater;

    public LocationDeleteTask(LocationUpdater updater, int action) {
        this.action = action;
        this.updater = updater;
    }

    @Override
    public final void run() {
        LocationUpdater updater = this.updater;
        switch (this.action) {
            case 0:
                GeofenceManager instance = GeofenceManager.getInstance((Context) updater.callback);
                instance.geofenceClient.removeGeofence(updater.location.uid);
                // exitZonesByUids takes a list, so the single uid is wrapped in a one-element
                // list.
                instance.exitZonesByUids(Collections.singletonList(updater.location.uid), TriggerReason.LOCATION_COORDINATES_REMOVED, false);
                return;
            default:
                LocationSettingsActivity activity = (LocationSettingsActivity) updater.callback;
                ConnectingDialogFragment connectingDialogFragment = activity.progressDialog;
                if (connectingDialogFragment != null && connectingDialogFragment.isDialogShowing()) {
                    activity.progressDialog.dismiss();
                }
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.error_526_cannot_delete_last_owner_location)).setTitle(activity.getString(R.string.failed)).setPositiveButton(activity.getString(R.string.accept), new DialogDismissListener4(1)).create().show();
                return;
        }
    }
}
