/*
 * Deletes a location and reports the outcome by posting to the main looper. Action 0 removes the
 * location on the server, then from the local cache, then its geofence. On success it posts
 * InvitationInfoTask action 1 to close the settings screen. Each refusal the location manager can
 * raise is sent to its own main-thread runnable that shows a matching message. Any other action
 * code shows the generic deletion-failed alert.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.managers.LocationManager;

import org.json.JSONException;

import app.callbacks.DialogClickListener3;
import app.clockin.StatusPostTask;
import geofencing.GeofenceManager;

public final class LocationDeleteRunnable implements Runnable {

    public final int action;

    public final LocationUpdater updater;

    public LocationDeleteRunnable(LocationUpdater locationUpdater, int action) {
        this.action = action;
        this.updater = locationUpdater;
    }

    @Override
    public final void run() {
        LocationUpdater locationUpdater = this.updater;
        switch (this.action) {
            case 0:
                ActivityHost host = locationUpdater.callback;
                try {
                    // Server removal comes first; if it throws, the cache entry and the geofence
                    // are left in place.
                    locationUpdater.helper.removeLocation((Context) host, locationUpdater.location.uid);
                    locationUpdater.location.deleteFromCache((Context) host);
                    GeofenceManager.getInstance((Context) host).removeGeofence(locationUpdater.location.uid);
                    new Handler(Looper.getMainLooper()).post(new InvitationInfoTask(locationUpdater, 1));
                } catch (LocationManager.LastOwnerLocationException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new LocationDeleteTask(locationUpdater, 1));
                } catch (LocationManager.UnknownErrorException | JSONException e2) {
                    e2.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new LocationDeleteRunnable(locationUpdater, 1));
                } catch (LocationManager.LocationWithSubscriptionsException e3) {
                    e3.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new LogoDownloadTask(locationUpdater, 1));
                } catch (LocationManager.LocationWithRoomsException e4) {
                    e4.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new StatusPostTask(13, locationUpdater));
                }
                return;
            default:
                LocationSettingsActivity activity = (LocationSettingsActivity) locationUpdater.callback;
                // progressDialog is used directly here, so it must be non-null when this branch
                // runs.
                if (activity.progressDialog.isDialogShowing()) {
                    activity.progressDialog.dismiss();
                }
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.there_was_an_error_deleting_location)).setTitle(activity.getString(R.string.failed)).setPositiveButton(activity.getString(R.string.accept), new DialogClickListener3(4)).create().show();
                return;
        }
    }
}
