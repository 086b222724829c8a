/*
 * A Widget filled from the cursor's current row via readCursor.
 */
package app.data;

import android.database.Cursor;

public final class WidgetFromCursor extends Widget {
    public WidgetFromCursor(Cursor cursor) {
        super();
        readCursor(cursor);
    }
}
