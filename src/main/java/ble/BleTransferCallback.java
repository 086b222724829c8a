package ble;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

import app.firmware.ConnectionListener;

/**
 * A write-result listener that ignores the result (an OTA command whose step moves on from the
 * connection state instead), plus the small conversions the shrinker merged into this class: a
 * failed Play services Status to its ApiException, and a camera position to a map camera move.
 */
public final class BleTransferCallback implements ConnectionListener {
    /**
     * Both callbacks do nothing, so connecting or disconnecting has no effect through this
     * listener.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    /** ApiExceptionUtil.fromStatus: a resolvable status would be a ResolvableApiException; none is here. */
    public static ApiException toApiException(Status status) {
        // Always a plain ApiException, so callers cannot start a resolution from it.
        return new ApiException(status);
    }

    /**
     * The three camera methods are identical; CameraUpdateFactory throws until the Maps SDK has
     * been initialized.
     */
    public static CameraUpdate fromCameraPosition(CameraPosition position) {
        return CameraUpdateFactory.newCameraPosition(position);
    }

    public static CameraUpdate newCameraUpdate(CameraPosition position) {
        return CameraUpdateFactory.newCameraPosition(position);
    }

    public static CameraUpdate cameraUpdateFor(CameraPosition position) {
        return CameraUpdateFactory.newCameraPosition(position);
    }
}
