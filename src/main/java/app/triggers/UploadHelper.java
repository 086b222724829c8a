/*
 * Holds two untyped slots whose meaning depends on the constructor used: a file channel and its
 * exclusive lock, a concurrent map and reference queue, or an activity helper and its application
 * context. acquireFileLock locks a file in the app's files directory, blocking until the lock is
 * free, and returns null on failure; releaseLock frees the lock and closes the channel.
 */
package app.triggers;

import android.content.Context;

import com.sylemex.zalnovel.triggers.TriggerRoomSelectionActivity;

import app.ui.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.ReferenceQueue;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadHelper {
    public Object primary;
    public Object secondary;

    // Only kind 3 sets up the map and reference queue; other kinds leave both fields empty
    public UploadHelper(int kind, int flags) {
        if (kind != 3) {
            return;
        }
        this.primary = new ConcurrentHashMap<>(16, 0.75F, 10);
        this.secondary = new ReferenceQueue<>();
    }

    public static UploadHelper acquireFileLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;

        try {
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            lock = channel.lock();
            return new UploadHelper(channel, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
        }

        // Cleanup runs only after a failure, and only for resources that were actually obtained.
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
     * Needs the channel-lock form, since both slots are cast. A failed release skips the close.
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
     * The helper's activity must be a TriggerRoomSelectionActivity or the cast throws.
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
