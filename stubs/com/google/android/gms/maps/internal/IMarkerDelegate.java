// Stand-in for Google Maps' IMarkerDelegate: the map-side state of one marker (see ICircleDelegate).
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.MarkerOptions;

public final class IMarkerDelegate {
    public final IGoogleMapDelegate map;
    public final MarkerOptions options;

    public IMarkerDelegate(IGoogleMapDelegate map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Unlike Google Maps, no redraw.
     */
    public void remove() throws RemoteException {
        map.markers.remove(this);
    }
}
