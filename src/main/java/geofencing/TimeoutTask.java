/*
 * Runnable that ends a PositionRequest once its time is up: it marks the request as timed out,
 * stops its updates through the shared GeofenceManager and notifies the listener.
 */
package geofencing;

import androidx.compose.ui.platform.PositionRequestListener;

public final class TimeoutTask implements Runnable {

    public final PositionRequest request;

    public TimeoutTask(PositionRequest request) {
        this.request = request;
    }

    // Marks the request as timed out, stops its location updates and notifies its listener
    public void run() {
        PositionRequest request;
        // timedOut is set before stopLocationUpdates runs, so its completion callback does not try
        // to remove this task from the handler.
        synchronized(this.request) {
            request = this.request;
            request.timedOut = true;
        }

        GeofenceManager.getInstance(request.context).stopLocationUpdates(this.request);

        final PositionRequestListener handler = this.request.listener;
        if(handler != null) {
            handler.onRequestExpired(this.request);
        }
    }
}
