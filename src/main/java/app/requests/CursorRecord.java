/*
 * Builds a User from a database cursor through the inherited parse method.
 */
package app.requests;

import android.database.Cursor;

import app.data.User;

public final class CursorRecord extends User {
    public CursorRecord(Cursor cursor) {
        this.parse(cursor);
    }
}
