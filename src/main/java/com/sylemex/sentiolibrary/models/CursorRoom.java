package com.sylemex.sentiolibrary.models;

import android.database.Cursor;

/**
 * Room read from a database cursor.
 */
public final class CursorRoom extends Room {

    /**
     * Fields come from the current cursor row.
     */
    public CursorRoom(Cursor cursor) {
        readCursor(cursor);
    }
}
