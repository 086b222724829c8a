/*
 * Runnable that performs one action for the location main presenter, chosen by type: start
 * geofencing and beacon listening, go to the user landing screen, toast an invalid subscription
 * code, or show a location error. Branches 0, 2 and the default cast the presenter's view to a
 * Context or LocationMainActivity, so the view must be that activity.
 */
package app.location;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;

import scan.BeaconListener;
import geofence.GeofenceManager;

import java.util.ArrayList;

public final class LocationMainPresenterTask implements Runnable {
    public final int type;
    public final LocationMainPresenter presenter;

    public LocationMainPresenterTask(LocationMainPresenter p, int type) {
        this.type = type;
        this.presenter = p;
    }

    @Override
    public final void run() {
        int type = this.type;
        LocationMainPresenter p = this.presenter;
        switch (type) {
            case 0: {
                // register ZalnovelAPP as a beacon listener if not already registered
                Context ctx = (Context) p.view;
                // Geofencing is started on every run of this branch, before the listener check.
                GeofenceManager.getInstance(ctx).start();
                BeaconManager bm = BeaconManager.getInstance(ctx);
                ZalnovelAPP app = ZalnovelAPP.instance;
                ArrayList<BeaconListener> listeners = bm.listeners;
                // The contains check keeps the app from being added twice if this runs again; the
                // manager's list is modified directly.
                if (!listeners.contains(app)) {
                    listeners.add(app);
                }
                break;
            }
            case 1: {
                p.goToUserLanding();
                break;
            }
            case 2: {
                LocationMainActivity activity = (LocationMainActivity) p.view;
                String msg = activity.getString(R.string.subscription_invalid_code);
                // Showing a Toast needs a Looper thread, normally the main thread.
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                LocationMainActivity activity = (LocationMainActivity) p.view;
                // Every type other than 0 to 2 shows the location error with code -1.
                activity.showLocationError(-1);
                break;
            }
        }
    }
}
