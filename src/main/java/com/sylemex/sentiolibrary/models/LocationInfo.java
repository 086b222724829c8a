/*
 * Holds a location's uid, nullable coordinates and accuracy, and its triggers.
 */
package com.sylemex.sentiolibrary.models;

public final class LocationInfo
{
    public String uid;

    public Double latitude;

    public Double longitude;

    public Double accuracy;

    public Trigger[] triggers;
}
