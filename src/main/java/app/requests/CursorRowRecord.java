/*
 * Builds a PacketQueryResult from a database cursor through the inherited readCursor method.
 */
package app.requests;

import android.database.Cursor;

import app.data.PacketQueryResult;

public final class CursorRowRecord extends PacketQueryResult {
    public CursorRowRecord(Cursor cursor) {
        this.readCursor(cursor);
    }
}
