package locationapi;

import com.google.android.gms.common.api.a_2;

/** The Play services location API description the location clients are built for. */
public final class LocationApis {
    /**
     * One shared instance, created when the class loads.
     */
    public static final a_2<Object> api = new a_2<>("LocationServices.API");

    private LocationApis() {
    }
}
