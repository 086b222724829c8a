/*
 * Holds two untyped slots whose meaning depends on the constructor used: a file channel and its
 * lock, a typed value and a first value, an initializer and its value, an upload runnable and a
 * string, a concurrent map and reference queue, or an activity helper and its application context.
 * acquireFileLock returns a holder with an exclusive lock on a file in the app's files directory,
 * and releaseLock frees it. onUploadResult casts secondary to ConnectRunnable, so it needs a
 * holder built with the runnable constructor. That callback either records backoff times and
 * raises retry counts, or deletes the uploaded bundles from the queue table in one transaction and
 * decides whether to schedule another upload.
 */
package app.triggers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.sylemex.zalnovel.triggers.TriggerRoomSelectionActivity;

import app.init.Initializer;
import app.measurement.ConnectRunnable;
import app.measurement.MeasurementState;
import app.measurement.NetworkState;
import app.measurement.QueueDatabase;
import app.measurement.UploadCallback;
import app.ui.ActivityHelper;
import app.values.BooleanValue;
import app.values.IntValue;
import app.values.LongValue;
import app.values.StringValue;
import app.values.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.ReferenceQueue;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadHelper implements UploadCallback {
    /**
     * First slot: the channel, first value, initializer, string, map or activity helper, depending
     * on the constructor.
     */
    public Object primary;
    /**
     * Second slot: the lock, typed value, initializer's value, runnable, reference queue or
     * application context, depending on the constructor.
     */
    public Object secondary;

    // Only kind 3 sets up the map and reference queue; other kinds leave both fields empty
    public UploadHelper(int kind, int flags) {
        if (kind != 3) {
            return;
        }
        this.primary = new ConcurrentHashMap<>(16, 0.75F, 10);
        this.secondary = new ReferenceQueue<>();
    }

    /**
     * Opens or creates the lock file in read-write mode and blocks in lock() until it holds an
     * exclusive lock on the whole file. It then returns a holder with the channel in primary and
     * the lock in secondary. On an IOException or Error it frees whatever it already got and
     * returns null, so callers must check for null before calling releaseLock.
     */
    public static UploadHelper acquireFileLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;

        try {
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            lock = channel.lock();
            return new UploadHelper(channel, lock);
        } catch (IOException | Error e) {
        }

        // Reached only when the try block threw; each resource is freed only if it was obtained,
        // and errors while freeing are ignored since null is returned anyway.
        if(lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
            }
        }

        if(channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Each pair factory wraps the second argument in the matching typed value for secondary and
     * puts the first, boxed, in primary. For example, ofIntPair(5, 7) gives primary = 5 and
     * secondary = an IntValue holding 7.
     */
    public static UploadHelper ofIntPair(int first, int second) {
        return new UploadHelper(new IntValue(Integer.valueOf(second)), Integer.valueOf(first));
    }

    public static UploadHelper ofLongPair(long first, long second) {
        return new UploadHelper(new LongValue(Long.valueOf(second)), Long.valueOf(first));
    }

    public static UploadHelper ofStringPair(String first, String second) {
        return new UploadHelper(new StringValue(second), first);
    }

    public static UploadHelper ofBooleanPair(boolean first, boolean second) {
        return new UploadHelper(new BooleanValue(Boolean.valueOf(second)), Boolean.valueOf(first));
    }

    /**
     * Handles the response to one upload of the runnable's pending bundles. Success means code 200
     * or 204 with no error: the success time is stored, the failure backoff is cleared and the
     * bundles are deleted. Anything else sets the backoff times and raises retry counts. The outer
     * finally always clears uploadInProgress and resets the upload state, even when a database
     * error escapes.
     */
    @Override
    public final void onUploadResult(String url, int code, Throwable error, byte[] body, Map headers) {
        ConnectRunnable runnable = (ConnectRunnable) this.secondary;
        runnable.acquireUploadLock();
        runnable.prepareUpload();

        try {
            // A null body is treated as empty, so a successful upload with no body logs size 0.
            byte[] actualBody = body != null ? body : new byte[0];
            ArrayList<Long> bundleIds = runnable.pendingBundleIds;
            // The pending ids are taken over and the field is cleared before either branch runs,
            // so this callback alone holds that list.
            runnable.pendingBundleIds = null;
            MeasurementState state = runnable.measurementState;
            // Read as (code != 200 && code != 204) || error != null. Example: code 204 with a
            // non-null error still fails, and code 201 with no error also fails.
            if (code != 200 && code != 204 || error != null) {
                MeasurementState.requireInitialized(state.logger);
                state.logger.info.logValues(code, error, "Network upload failed. Will retry later. code, error");
                MeasurementState.requireReady(state.ref);
                state.ref.failureBackoff.set(System.currentTimeMillis());
                // 503 and 429 also start the rate-limit backoff, on top of the general failure
                // backoff set above.
                if (code == 503 || code == 429) {
                    state.ref.rateLimitBackoff.set(System.currentTimeMillis());
                }

                // On failure the pending bundles stay queued for the retry; only their retry
                // counts go up before the state is saved.
                runnable.queueDatabase().incrementRetryCounts(bundleIds);
                runnable.persistState();
            } else {
                try {
                    MeasurementState.requireReady(state.ref);
                    state.ref.lastSuccess.set(System.currentTimeMillis());
                    MeasurementState.requireReady(state.ref);
                    // Zero clears the failure backoff after a success.
                    state.ref.failureBackoff.set(0L);
                    // The state is saved before the deletes, so the success time is kept even if
                    // the database step below fails.
                    runnable.persistState();
                    MeasurementState.requireInitialized(state.logger);
                    state.logger.info.logValues(code, actualBody.length, "Successful upload. Got network response. code, size");
                    // All deletes run in one transaction. If an exception leaves the loop,
                    // setTransactionSuccessful is skipped and endTransaction in the finally rolls
                    // back the deletes already done.
                    runnable.queueDatabase().beginTransaction();

                    try {
                        for (Long bundleId : bundleIds) {
                            try {
                                QueueDatabase queueDatabase = runnable.queueDatabase();
                                long rowId = bundleId;
                                // The thread check and the open check run before the writable
                                // database is fetched for each id.
                                queueDatabase.verifyThread();
                                queueDatabase.verifyOpen();
                                SQLiteDatabase database = queueDatabase.getWritableDatabase();
                                String[] whereArgs = {String.valueOf(rowId)};
                                try {
                                    // Each bundle is one queue row. Any count other than 1, such
                                    // as 0 when the row is already gone, becomes an
                                    // SQLiteException, so the handler below decides whether to go
                                    // on.
                                    if (database.delete("queue", "rowid=?", whereArgs) != 1) {
                                        throw new SQLiteException("Deleted fewer rows from queue than expected");
                                    }
                                } catch (SQLiteException e) {
                                    // The error is logged at the queue level and rethrown so the
                                    // outer handler can decide whether it is tolerated.
                                    queueDatabase.getLogger().error.logValue(e, "Failed to delete a bundle in a queue table");
                                    throw e;
                                }
                            } catch (SQLiteException e) {
                                // A failed delete is tolerated only for ids listed in failedBundleIds
                                ArrayList<Long> failedBundleIds = runnable.failedBundleIds;
                                if (failedBundleIds == null || !failedBundleIds.contains(bundleId)) {
                                    // Any other failure leaves the loop, aborts the transaction
                                    // and reaches the outer SQLiteException handler.
                                    throw e;
                                }
                            }
                        }

                        runnable.queueDatabase().setTransactionSuccessful();
                    } finally {
                        runnable.queueDatabase().endTransaction();
                    }

                    // Clear the ids whose failed deletes were tolerated
                    runnable.failedBundleIds = null;
                    NetworkState networkState = runnable.networkState;
                    // The network state is enabled before availability is checked. Another upload
                    // is scheduled only when the network is available and bundles remain;
                    // otherwise nextUploadTime becomes -1 and is saved.
                    ConnectRunnable.enableNetwork(networkState);
                    if (networkState.isAvailable() && runnable.hasQueuedBundles()) {
                        runnable.scheduleUpload();
                    } else {
                        runnable.nextUploadTime = -1L;
                        runnable.persistState();
                    }

                    // A finished delete pass clears any upload disable time.
                    runnable.disableUntil = 0L;
                } catch (SQLiteException e) {
                    MeasurementState.requireInitialized(state.logger);
                    state.logger.error.logValue(e, "Database error while trying to delete uploaded bundles");
                    // On a database error, uploads are disabled from the current elapsed-realtime
                    // value, a clock counted since boot that does not follow wall-clock changes,
                    // unlike the times stored above.
                    runnable.disableUntil = SystemClock.elapsedRealtime();
                    MeasurementState.requireInitialized(state.logger);
                    state.logger.info.logValue(runnable.disableUntil, "Disable upload, time");
                }
            }
        } finally {
            runnable.uploadInProgress = false;
            runnable.resetUploadState();
        }
    }

    /**
     * Frees the lock and then closes the channel. This needs a holder from acquireFileLock or the
     * channel-lock constructor, since both slots are cast. If release throws, close is skipped and
     * the IOException is discarded.
     */
    public final void releaseLock() {
        try {
            FileLock lock = (FileLock) this.secondary;
            lock.release();
            FileChannel channel = (FileChannel)this.primary;
            channel.close();
        } catch (IOException e) {
        }

    }

    /**
     * Used by the pair factories: the typed value goes in secondary and the raw first value in
     * primary.
     */
    public UploadHelper(TypedValue value, Object initial) {
        this.secondary = value;
        this.primary = initial;
    }

    /**
     * initialize runs before the value is read, so secondary holds what that call produced.
     */
    public UploadHelper(Initializer initializer) {
        initializer.initialize();
        this.secondary = initializer.value;
        this.primary = initializer;
    }
    /**
     * Form used for upload callbacks: onUploadResult reads the runnable from secondary, and the
     * code here never reads the string in primary.
     */
    public UploadHelper(ConnectRunnable runnable,
                        String s)
    {
        super();
        secondary = runnable;
        primary = s;
    }
    /**
     * The helper's activity must be a TriggerRoomSelectionActivity or the cast throws
     * ClassCastException. The application context is stored, not the activity.
     */
    public UploadHelper(ActivityHelper activityHelper) {
        this.primary = activityHelper;
        this.secondary = ((TriggerRoomSelectionActivity) activityHelper.activity).getApplicationContext();
    }

    public UploadHelper(FileChannel channel, FileLock lock) {
        this.primary = channel;
        this.secondary = lock;
    }
}
