/*
 * Main-thread callback into the location main activity. Action 0 shows the generic error, and any
 * other code calls notifyCardInserted; RoomImageTask posts action 1 after adding a photo to the
 * top of the list.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;

public final class LocationMainCallTask implements Runnable {

    public final int action;

    public final LocationMainHost target;

    public LocationMainCallTask(LocationMainHost host, int action) {
        this.action = action;
        this.target = host;
    }

    @Override
    public final void run() {
        LocationMainHost host = this.target;
        switch (this.action) {
            case 0:
                ((LocationMainActivity) host).showGenericError();
                return;
            default:
                ((LocationMainActivity) host).notifyCardInserted();
                return;
        }
    }
}
