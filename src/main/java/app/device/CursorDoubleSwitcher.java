/*
 * Builds a DoubleSwitcher whose fields come from the cursor's current row.
 */
package app.device;

import android.database.Cursor;

public final class CursorDoubleSwitcher extends DoubleSwitcher {

    public CursorDoubleSwitcher(Cursor cursor) {
        super();
        this.parse(cursor);
    }
}
