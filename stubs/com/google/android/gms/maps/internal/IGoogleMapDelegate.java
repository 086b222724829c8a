// Stand-in for Google Maps' IGoogleMapDelegate: the map's state. The Google Maps renderer is not on
// these machines; the stand-in map keeps its camera, markers and circles in memory and shows them
// as text in the fragment's plain view (see SupportMapFragment).
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class IGoogleMapDelegate {
    public final List<IMarkerDelegate> markers = new ArrayList<>();
    public final List<ICircleDelegate> circles = new ArrayList<>();
    public CameraPosition camera;
    public Runnable onChange;

    public void moveCamera(CameraPosition position) throws RemoteException {
        this.camera = position;
        changed();
    }

    public IMarkerDelegate addMarker(MarkerOptions options) throws RemoteException {
        IMarkerDelegate marker = new IMarkerDelegate(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public ICircleDelegate addCircle(CircleOptions options) throws RemoteException {
        ICircleDelegate circle = new ICircleDelegate(this, options);
        circles.add(circle);
        changed();
        return circle;
    }

    public void clear() throws RemoteException {
        markers.clear();
        circles.clear();
        changed();
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
