/*
 * Writes a list of friends into the friend table, then deletes every friend row whose uid is not
 * in that list. run first builds the content values and a NOT IN clause with one placeholder per
 * uid. It then does all database work while holding MainApplication.lock. Inserts and updates
 * share one transaction, and the delete runs after that transaction ends.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import database.DatabaseHelper;
import database.MainApplication;

public final class LocationLogStore implements Runnable {
    public final Context appContext;
    public final ArrayList<Friend> friends;

    public LocationLogStore( Context c, final ArrayList<Friend> friends ) {
        this.friends = friends;
        this.appContext = c;
    }

    @Override
    public final void run() {
        final ArrayList<ContentValues> values = new ArrayList<>();
        // Each friend adds one placeholder, so three friends give "uid NOT IN (?,?,?)" once the
        // trailing comma is replaced below.
        final StringBuilder selection = new StringBuilder( "uid NOT IN (" );
        ArrayList<String> users = new ArrayList<>();

        for( final Friend friend : friends ) {
            values.add( friend.toContentValues() );
            users.add( friend.uid );
            selection.append( "?," );
        }

        // With no friends the replace turns the opening parenthesis itself into ')', which is why
        // the delete below is guarded by the length check.
        selection.replace( selection.length() - 1, selection.length(), ")" );
        String[] usersArray = users.toArray( new String[ 0 ] );

        try {
            // The shared semaphore orders these writes with the other writers that take it, and
            // the inner finally releases it even when a write throws.
            MainApplication.lock.acquire();
            try {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance( this.appContext );
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (final ContentValues cv : values) {
                    try {
                        // A constraint clash makes CONFLICT_FAIL throw SQLiteConstraintException,
                        // and the catch retries the same values as an update of the row with that
                        // uid, so each friend is either inserted or refreshed.
                        db.insertWithOnConflict( "friend", null, cv, SQLiteDatabase.CONFLICT_FAIL );
                    } catch( SQLiteConstraintException ex ) {
                        db.update( "friend", cv, "uid=?", new String[] { cv.getAsString( "uid" ) } );
                    }
                }
                db.setTransactionSuccessful();
            } catch( SQLiteException ex ) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // The delete runs outside the transaction and removes friend rows whose uid was not in
            // the list.
            if ( usersArray.length > 0 )
                db.delete( "friend", selection.toString(), usersArray );
            } finally {
                MainApplication.lock.release();
            }
        } catch ( InterruptedException e ) { e.printStackTrace(); }
    }
}
