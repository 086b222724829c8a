/*
 * Writes one friend into the "friend" table as an upsert while holding MainApplication.lock;
 * AvatarDownloader runs it on its own thread.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import database.DatabaseHelper;
import database.MainApplication;

public final class FriendSaver implements Runnable {
    public final app.data.Friend friend;
    public final Context context;

    public FriendSaver(app.data.Friend friend, Context context) {
        this.friend = friend;
        this.context = context;
    }

    @Override
    public final void run() {
        app.data.Friend friend = this.friend;
        try {
            // Blocks until the lock is free; if the thread is interrupted while waiting, nothing
            // is written and the interrupt is only logged.
            MainApplication.lock.acquire();
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
                try {
                    // CONFLICT_FAIL makes a constraint violation throw, and the catch then updates
                    // the row with the same uid instead.
                    db.insertWithOnConflict("friend", null, friend.toContentValues(),
                            SQLiteDatabase.CONFLICT_FAIL);
                } catch (SQLiteConstraintException e) {
                    db.update("friend", friend.toContentValues(), "uid=?", new String[]{friend.uid});
                }
            } finally {
                // Released even if a runtime error other than a constraint error is thrown.
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
