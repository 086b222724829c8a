/*
 * Builds a Location directly from the current row of a database cursor.
 */
package com.sylemex.sentiolibrary.managers;

import android.database.Cursor;

import com.sylemex.sentiolibrary.models.Location;

public final class LocationCursor extends Location {

    public LocationCursor(Cursor cursor) {
        parse(cursor);
    }
}
