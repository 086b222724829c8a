// Stand-in for Google Maps' Marker: a marker on the stand-in map; its state lives in its delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.IMarkerDelegate;

public final class Marker {
    public final IMarkerDelegate delegate;

    public Marker(IMarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public void remove() {
        try {
            delegate.remove();
        } catch (android.os.RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
