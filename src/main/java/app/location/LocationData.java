/*
 * Mutable holder for one location screen's data: the location, a featured article, a thumbnail
 * bitmap and four raw lists.
 */
package app.location;

import android.graphics.Bitmap;

import app.data.Article;

import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

public final class LocationData {
    public Location location;
    /** The featured banner shown first in the list, or null. */
    public Article user;
    public Bitmap thumbnail;
    /**
     * All four lists are final and created empty by the initializer, so they are never null and
     * can be added to without checks.
     */
    public final ArrayList logEntries;
    public final ArrayList devices;
    public final ArrayList cards;
    public final ArrayList invites;
    { logEntries = new ArrayList<>(); devices = new ArrayList<>(); cards = new ArrayList<>(); invites = new ArrayList<>(); }
}
