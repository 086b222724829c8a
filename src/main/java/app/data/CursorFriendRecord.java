/*
 * Friend filled at construction from the cursor's current row, using the same loadFromCursor as
 * CursorFriend.
 */
package app.data;

import android.database.Cursor;

public final class CursorFriendRecord extends app.data.Friend {
    public CursorFriendRecord(Cursor cursor) {
        loadFromCursor(cursor);
    }
}
