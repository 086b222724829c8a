/*
 * Builds a Trigger from the current row of a database cursor.
 */
package app.data;

import android.database.Cursor;

import com.sylemex.sentiolibrary.models.Trigger;

public final class CursorTrigger extends Trigger {

    public CursorTrigger(Cursor trigger) {
        readFromCursor(trigger);
    }

}
