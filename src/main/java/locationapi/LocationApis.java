package locationapi;

import com.google.android.gms.common.api.Api;

/** The Play services location API description the location clients are built for. */
public final class LocationApis {
    public static final Api<Object> api = new Api<>("LocationServices.API");

    private LocationApis() {
    }
}
