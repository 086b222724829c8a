// Stand-in for Google Maps' CircleOptions: centre, radius (metres) and colours of a circle drawn on
// the map (plain value class).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public LatLng center;
    public double radius;
    public int fillColor;
    public int strokeColor = 0xff000000;
    public float strokeWidth = 10.0f;
}
