// Stand-in for Google Maps' Circle: a circle on the stand-in map; its state lives in its delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.ICircleDelegate;

public final class Circle {
    public final ICircleDelegate delegate;

    public Circle(ICircleDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRadius(double radius) {
        try {
            delegate.setRadius(radius);
        } catch (android.os.RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void remove() {
        try {
            delegate.remove();
        } catch (android.os.RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
