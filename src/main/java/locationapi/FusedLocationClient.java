package locationapi;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.LocationHost;
import com.google.android.gms.tasks.Task;

import apiclient.ApiCall;

/** The fused location provider client; calls go through its connection apiClient. */
public final class FusedLocationClient extends GoogleApi {
    public FusedLocationClient(Context context) {
        super(context);
    }

    /** The most recent known fix (null when there is none). */
    public Task<Location> getLastLocation() {
        ApiCall<Location> call = new ApiCall<Location>(apiClient) {
            @Override
            protected Location execute(Context context) {
                return LocationHost.getLastLocation(context);
            }
        };
        apiClient.dispatcher.enqueue(0, call);
        return call.task;
    }
}
