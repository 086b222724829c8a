/*
 * Shows the generic error on the location main activity for every action code, because case 0 and
 * default share one branch. The host must be a LocationMainActivity, or the cast throws.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;

public final class LocationMainRunnable implements Runnable {

    public final int action;

    public final LocationMainHost host;

    public LocationMainRunnable(LocationMainHost host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        LocationMainHost host = this.host;
        switch (this.action) {
            case 0:
            default:
                LocationMainActivity locationMainActivity = (LocationMainActivity) host;
                locationMainActivity.showGenericError();
                return;
        }
    }
}
