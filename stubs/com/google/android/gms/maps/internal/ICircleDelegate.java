// Stand-in for Google Maps' ICircleDelegate: the map-side state of one circle. In Play services it is
// a binder to the maps renderer; here it is the circle's own record on the stand-in map.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CircleOptions;

public final class ICircleDelegate {
    public final IGoogleMapDelegate map;
    public final CircleOptions options;

    public ICircleDelegate(IGoogleMapDelegate map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Unlike Google Maps, this does not redraw.
     */
    public void setRadius(double radius) throws RemoteException {
        options.radius = radius;
    }

    public void remove() throws RemoteException {
        map.circles.remove(this);
    }
}
