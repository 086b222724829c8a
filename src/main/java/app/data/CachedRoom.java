/*
 * A Room filled at once from the current row of the given cursor.
 */
package app.data;

import android.database.Cursor;

import com.sylemex.sentiolibrary.models.Room;

public final class CachedRoom extends Room {
    public CachedRoom(Cursor cursor) {
        super();
        readCursor(cursor);
    }
}
