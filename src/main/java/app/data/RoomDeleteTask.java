/*
 * Deletes room rows when an earlier SQL task reports back, and does nothing when no ids are
 * pending. The delete runs as a second SqlTask on the application context, using the constructor's
 * where clause joined with AND. That clause must therefore be a complete condition with one ? per
 * whereArgs entry.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;

import api.SqlTask;

public final class RoomDeleteTask extends SqlTask {
    public final Semaphore semaphore;
    public final ArrayList pendingIds;
    public final Context appContext;
    public final StringBuilder whereClause;
    public final String[] whereArgs;

    public RoomDeleteTask(Context context, Context appContext, StringBuilder whereClause, ArrayList pendingIds, String[] whereArgs) {
        super(context);
        this.pendingIds = pendingIds;
        this.appContext = appContext;
        semaphore = null;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    @Override
    public final void onResult(JSONArray result) {
        if (pendingIds.isEmpty()) {
            return;
        }

        // When the delete finishes, the inner task's onResult releases the semaphore if the field
        // is non-null.
        SqlTask deleteTask = new SqlTask(appContext) {
            @Override
            public final void onResult(JSONArray result) {
                Semaphore semaphore = RoomDeleteTask.this.semaphore;
                if (semaphore != null) {
                    semaphore.release();
                }
            }
        };

        // Only rooms of the default location are deleted.
        deleteTask.execute(
                "WritableDatabase",
                "Delete",
                "room",
                whereClause.toString() + " AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)",
                whereArgs
        );
    }
}
