/*
 * Handles uncaught exceptions for the thread it is installed on and always ends the process. An
 * SQLiteException resets the database through DatabaseHelper and starts the location main activity
 * in a new task before exiting. Any other throwable is recorded with Firebase Crashlytics and its
 * stack trace is printed to standard error before System.exit(0).
 */
package app.utilities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.sylemex.zalnovel.location.LocationMainActivity;

import database.DatabaseHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Database errors: rebuild the database and restart the main activity
        if (e instanceof SQLiteException) {
            DatabaseHelper mDb = DatabaseHelper.getInstance(context);
            // The reset runs before the activity starts, so the restarted screen opens on the
            // rebuilt database.
            mDb.resetDatabase(mDb.getWritableDatabase());

            Intent intent = new Intent(context, LocationMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Exiting here means database errors are neither recorded nor printed by the code
            // below.
            System.exit(0);
        }

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        // Report the exception before exiting
        if (e != null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        e.printStackTrace(printWriter);
        System.err.println(result);

        // The throwable is not passed on to any other handler.
        System.exit(0);
    }
}
