package locationapi;

import android.content.Context;

import com.google.android.gms.common.api.b_2;

/** The fused location provider client; calls go through its connection h. */
public final class FusedLocationClient extends b_2 {
    public FusedLocationClient(Context context) {
        super(context);
    }
}
