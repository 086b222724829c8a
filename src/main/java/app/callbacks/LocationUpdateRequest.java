/*
 * API request tagged LOCATION_UPDATE; on failure it runs the base error handling, then calls
 * finishUnlessTesting on the setup presenter held by its owner.
 */
package app.callbacks;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class LocationUpdateRequest extends ApiRequest {
    public final DeviceActionHelper owner;

    public LocationUpdateRequest(DeviceActionHelper owner, Context context) {
        super(context, "LOCATION_UPDATE");
        this.owner = owner;
    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);
       ((DeviceSetupPresenter) this.owner.host).finishUnlessTesting();
    }
}
