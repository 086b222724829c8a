package locationapi;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.b_2;
import com.google.android.gms.location.LocationHost;
import com.google.android.gms.tasks.Task;

import apiclient.ApiCall;

/** The fused location provider client; calls go through its connection h. */
public final class FusedLocationClient extends b_2 {
    public FusedLocationClient(Context context) {
        super(context);
    }

    /** The most recent known fix (null when there is none). */
    public Task<Location> getLastLocation() {
        // The fix is read when the connection runs the call, not when this method returns.
        ApiCall<Location> call = new ApiCall<Location>(h) {
            @Override
            protected Location execute(Context context) {
                return LocationHost.getLastLocation(context);
            }
        };
        // The task is returned at once and completes only after the queued call has executed.
        h.dispatcher.enqueue(0, call);
        return call.task;
    }
}
