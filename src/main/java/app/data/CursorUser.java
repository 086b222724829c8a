/*
 * Builds a user whose fields are read from the current row of the given cursor.
 */
package app.data;

import android.database.Cursor;

public final class CursorUser extends User
{
    public CursorUser( Cursor cursor )
    {
        super.parse( cursor );
    }
}
