/*
 * Builds a Location from a Cursor's current row through parse.
 */
package database;

import android.database.Cursor;

import com.sylemex.sentiolibrary.models.Location;

public final class LocationRow extends Location {
    public LocationRow(Cursor cursor) {
        parse(cursor);
    }
}
