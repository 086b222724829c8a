/*
 * A Widget filled from the cursor's current row by readCursor.
 */
package app.data;

import android.database.Cursor;

public final class CursorWidget extends Widget {
    public CursorWidget(Cursor cursor) {
        super();
        readCursor(cursor);
    }
}
