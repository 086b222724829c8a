package api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import database.DatabaseHelper;
import database.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQL task, must be executed on UI thread!
 */
@SuppressLint("StaticFieldLeak")
public abstract class SqlTask extends AsyncTask<Object, Void, JSONArray> {

    /**
     * Kept strongly; only the helper is held weakly. onPreExecute passes it to
     * DatabaseHelper.getInstance, so it must be set before execute is called.
     */
    public final Context context;
    /**
     * Set only in onPreExecute, so it is null until the task is started on the UI thread;
     * doInBackground relies on that order.
     */
    public WeakReference<DatabaseHelper> helper;


    public SqlTask(Context context) {
        this.context = context;
    }

    /**
     * @param params task arguments
     */
    @Override
    public final JSONArray doInBackground(Object... params) {
        // return query results JSON array
        JSONArray results = new JSONArray();

        // Declared outside the try so the finally block can close the cursor of QuerySQL, Select
        // or Update whichever path ran.
        Cursor cursor = null;
        // Set once the shared lock is held, so the finally block releases only an acquired permit.
        boolean locked = false;
        try {

            // Left null for any access name other than the two below; the later case then fails on
            // its first db call with a NullPointerException that nothing here catches.
            SQLiteDatabase db;
            try {
                // wait for shared lock!
                MainApplication.lock.acquire();
                locked = true;

                // open database with the requested access
                switch ((String) params[0]) {
                    case "ReadableDatabase":
                        // A null helper or a cleared weak reference throws here and is turned into
                        // a null result below; the finally block releases the lock taken just
                        // before.
                        db = helper.get().getReadableDatabase();
                        break;
                    case "WritableDatabase":
                        db = helper.get().getWritableDatabase();
                        break;
                    default:
                        db = null;
                        break;
                }
            } catch (NullPointerException ex) {
                // no lock or database helper available
                return null;
            }

            // params[0] is the access name and params[1] the function; the meaning of params[2]
            // and on depends on this value.
            String function = (String) params[1];

            // arguments incoming vary based on function
            switch (function) {
                // Upsert: insert first, and only on a constraint violation update the row whose
                // key column matches.
                case "Insert": {

                    // get required values from task argument array
                    String table = (String) params[2];
                    String nullColumnHack = (String) params[3];
                    ContentValues values = (ContentValues) params[4];
                    int conflictAlgorithm = (Integer) params[5];
                    // Both stay null when only six arguments are given; there is then no row to
                    // update, so a constraint violation leaves the table as it was.
                    String whereClause = null;
                    String key = null;

                    // get optional values
                    if (params.length == 8) {
                        whereClause = (String) params[6];
                        key = (String) params[7];
                    }
                    // The fallback only triggers for conflict algorithms that throw, such as
                    // CONFLICT_ABORT; with CONFLICT_REPLACE or CONFLICT_IGNORE the insert does not
                    // raise here.
                    try {

                        // attempt simple insert and throw error on failure
                        db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);

                    } catch (SQLiteConstraintException ex) {

                        // failure - attempt update and throw error on failure
                        if (whereClause != null)
                            db.update(table, values, whereClause, new String[]{values.getAsString(key)});

                    }

                    break;
                }
                // Same upsert as Insert, applied to every ContentValues in one transaction; here
                // whereClause and key are required, eight arguments in all.
                case "InsertMulti": {

                    // get required values from task argument array
                    String table = (String) params[2];
                    String nullColumnHack = (String) params[3];
                    ArrayList<ContentValues> values = (ArrayList<ContentValues>) params[4];
                    int conflictAlgorithm = (Integer) params[5];
                    String whereClause = (String) params[6];
                    String key = (String) params[7];

                    // use transaction
                    db.beginTransaction();
                    try {

                        // An empty list still commits an empty transaction and returns no rows.
                        for (ContentValues value : values) {
                            try {
                                db.insertWithOnConflict(table, nullColumnHack, value, conflictAlgorithm);
                            } catch (SQLiteConstraintException ex) {
                                // failure - attempt update and throw error on failure
                                db.update(table, value, whereClause, new String[]{value.getAsString(key)});
                            }
                        }

                        // set transaction success
                        db.setTransactionSuccessful();
                    } catch (SQLiteException ex) {
                        // An SQLiteException skips setTransactionSuccessful, so endTransaction
                        // rolls back every row inserted so far.
                        ex.printStackTrace();
                    } finally {
                        // end transaction
                        db.endTransaction();
                    }

                    break;
                }
                case "Delete": {
                    // execute delete statement on database
                    db.delete((String) params[2], (String) params[3], (String[]) params[4]);
                    break;
                }
                case "ExecSQL": {
                    // execute raw SQL on database
                    db.execSQL((String) params[2]);
                    break;
                }
                case "ExecSQLMulti": {
                    // A non-list argument becomes an empty list, so the transaction commits with
                    // nothing executed.
                    ArrayList<?> statements;
                    try {
                        statements = (ArrayList<?>) params[2];
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                        statements = new ArrayList<>();
                    }

                    // begin transaction
                    db.beginTransaction();

                    try {

                        // execute each statement in list
                        for (Object statement : statements) {
                            // Each element must be a String; any statement that throws leaves the
                            // transaction unmarked, so all earlier statements roll back and the
                            // exception leaves the task.
                            db.execSQL((String) statement);
                        }

                        // set transaction success
                        db.setTransactionSuccessful();

                    } finally {
                        // finish transaction
                        db.endTransaction();
                    }

                    break;
                }
                case "QuerySQL": {

                    // get query
                    String query = (String) params[2];
                    // May be null when the query has no ? placeholders.
                    String[] selectionArgs = (String[]) params[3];

                    // execute query
                    try {
                        cursor = db.rawQuery(query, selectionArgs);

                        // Every column is read with getString, so numbers come back as strings and
                        // SQL NULL as a JSON null value.
                        if (cursor.getCount()> 0) {

                            // read cursor
                            JSONObject row;
                            while (cursor.moveToNext()) {

                                // initialize row with all column values
                                row = new JSONObject();

                                // add each column value to row
                                for (int b = 0; b < cursor.getColumnCount(); b++) {

                                    // put column name in row
                                    try {
                                        // Columns with the same name, for example from a join,
                                        // overwrite each other; the last one wins.
                                        row.put(cursor.getColumnName(b), cursor.getString(b));
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // add complete row to output
                                results.put(row);
                            }
                        }

                    } catch (IllegalArgumentException | IllegalStateException ignored) {

                    }
                    break;
                }
                case "QuerySQLMulti": {

                    // run several queries, collecting all rows in one result array
                    String[] queries = (String[]) params[2];

                    // execute query
                    try {

                        for (String query : queries) {
                            // Queries run without arguments and their rows are concatenated into
                            // one array with no marker where each query's rows start.
                            Cursor queryCursor = db.rawQuery(query, null);

                            if (queryCursor.getCount() > 0) {

                                // read cursor
                                JSONObject row;
                                while (queryCursor.moveToNext()) {

                                    // initialize row with all column values
                                    row = new JSONObject();

                                    // add each column value to row
                                    for (int b = 0; b < queryCursor.getColumnCount(); b++) {

                                        // put column name in row
                                        try {
                                            row.put(queryCursor.getColumnName(b), queryCursor.getString(b));
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // add complete row to output
                                    results.put(row);
                                }
                            }
                            // Closed per query because the shared cursor field holds only one
                            // cursor for the finally block; an exception before this line leaves
                            // this cursor open.
                            queryCursor.close();
                        }

                    } catch (IllegalArgumentException | IllegalStateException ignored) {

                    }
                    break;
                }
                case "Select": {

                    // get required values from task argument array
                    String table = (String) params[2];
                    String[] columns = (String[]) params[3];
                    String selection = (String) params[4];
                    String[] selectionArgs = (String[]) params[5];
                    String groupBy = (String) params[6];
                    String having = (String) params[7];
                    String orderBy = (String) params[8];
                    // Null means no LIMIT; a tenth argument such as "10" caps the row count.
                    String limit = null;

                    // get optional value
                    if (params.length > 9)
                        limit = (String) params[9];


                    try {
                        // execute query
                        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                        if (cursor.getCount()> 0) {

                            // read cursor
                            JSONObject row;
                            while (cursor.moveToNext()) {

                                // initialize row with all column values
                                row = new JSONObject();

                                // add each column value to row
                                for (int b = 0; b < cursor.getColumnCount(); b++) {

                                    // put column name in row
                                    try {
                                        row.put(cursor.getColumnName(b), cursor.getString(b));
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // add complete row to output
                                results.put(row);
                            }
                        }

                    } catch (IllegalArgumentException | IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case "Update": {

                    // get required values from task argument array
                    String tableName = (String) params[2];
                    ContentValues values = (ContentValues) params[3];
                    String whereClause = (String) params[4];
                    String[] whereArgs = (String[]) params[5];

                    // execute update on database
                    db.update(tableName, values, whereClause, whereArgs);

                    // The result echoes the rows matched by the same where clause after the
                    // update, not a count of changed rows.
                    try {

                        // execute query to return updated record
                        cursor = helper.get().getReadableDatabase().query(tableName, null, whereClause,
                                whereArgs, null, null, null);

                        if (cursor.getCount()> 0) {

                            // read cursor
                            JSONObject row;
                            while (cursor.moveToNext()) {

                                // initialize row with all column values
                                row = new JSONObject();

                                // add each column value to row
                                for (int b = 0; b < cursor.getColumnCount(); b++) {

                                    // put column name in row
                                    try {
                                        row.put(cursor.getColumnName(b), cursor.getString(b));
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // add complete row to output
                                results.put(row);
                            }
                        }

                    } catch (IllegalArgumentException | IllegalStateException | NullPointerException ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
                // Unknown function names do nothing and return an empty array, not null.
                default:
                    break;
            }

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            try {
                // This has no effect beyond the read; the local is never used.
                MainApplication application = MainApplication.instance;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            // Released only when acquire succeeded, whether the try completes or throws.
            if (locked)
                MainApplication.lock.release();
        }

        // An empty array means no rows or a write; null only comes from the missing lock or helper
        // path.
        return results;
    }

    /**
     * Called on the UI thread with the array from doInBackground, which can be null.
     */
    public abstract void onResult(JSONArray result);

    /**
     * @param results task results
     */
    @Override
    public final void onPostExecute(JSONArray results) {
        super.onPostExecute(results);
        onResult(results);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Resolved on the UI thread before doInBackground reads it.
        helper = new WeakReference<>(DatabaseHelper.getInstance(context));
    }
}
