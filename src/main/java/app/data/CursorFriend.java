/*
 * Friend whose fields are filled from the cursor's current row when it is constructed.
 */
package app.data;

import android.database.Cursor;

public final class CursorFriend extends app.data.Friend {
    public CursorFriend(Cursor cursor) {
        loadFromCursor(cursor);
    }
}
