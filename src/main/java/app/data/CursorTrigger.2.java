package app.data;

import android.database.Cursor;

import com.sylemex.sentiolibrary.models.Trigger;

/**
 * Trigger filled from the current row of a cursor.
 */
public final class CursorTrigger extends com.sylemex.sentiolibrary.models.Trigger {
    public CursorTrigger(Cursor cursor) {
        readFromCursor(cursor);
    }
}
