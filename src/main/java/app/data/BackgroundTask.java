/*
 * Runs one of two background jobs, chosen by the mode its constructor sets. Mode 0 writes new
 * last_execution values into the trigger table while holding the shared MainApplication.lock
 * semaphore. Mode 1 fetches a user's profile picture into a file, skips the body when the server
 * reports no change, stores the new Last-Modified on the user, and posts either the bitmap or a
 * hide task to the main thread.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.background.UiTask;
import com.sylemex.sentiolibrary.models.Trigger;
import database.DatabaseHelper;
import database.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

/**
 * Which constructor built the task decides what payload, file and target hold; the casts in run
 * fail if these do not match mode.
 */
public final class BackgroundTask implements Runnable {
    public final Object payload;
    public final Object file;
    public final Object target;
    public final String url;
    public final Context context;
    public final int mode;

    /**
     * Task for updating the last execution time of the triggers of an action device
     */
    public BackgroundTask(Trigger trigger, Context context, String beacon, String action, String uid) {
        this.mode = 0;
        this.payload = trigger;
        this.context = context;
        this.url = beacon;
        this.file = action;
        this.target = uid;
    }

    // Constructor for ProfilePictureDownloaderTask
    public BackgroundTask(String url, User user, File file, Context context, ImageView imageView) {
        this.mode = 1;
        this.url = url;
        this.payload = user;
        this.file = file;
        this.context = context;
        this.target = imageView;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Trigger trigger = (Trigger) payload;
                String action = (String)file;
                String uid = (String)target;
                try {
                    // The update runs while holding the shared database lock; the lock is
                    // released even if execSQL throws.
                    Semaphore lock = MainApplication.lock;
                    // acquire sits outside the inner try, so an interrupted wait never releases a
                    // permit it did not take.
                    lock.acquire();
                    try {
                        // The CASE picks the value by action_type: 4 gets the beacon, 6 the
                        // action, 5 the uid and any other type the beacon again; the five
                        // arguments bind to the placeholders in this order.
                        DatabaseHelper.getInstance(context).getWritableDatabase()
                                .execSQL("UPDATE \"trigger\" SET last_execution= CASE WHEN action_type=4 THEN ? WHEN action_type=6 THEN ? WHEN action_type=5 THEN ? ELSE ? END WHERE action_device_uid=?",
                                new String[]{url, action, uid, url, trigger.action.deviceUid});
                    } finally {
                        lock.release();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
            default:
                User user = (User) payload;
                File imageFile = (File) file;
                ImageView imageView = (ImageView) target;
                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    // The conditional header is sent only when a timestamp is stored and the
                    // cached file exists, so a not-modified answer leaves the old file in place.
                    if (!user.lastModified.isEmpty() && imageFile.exists()) {
                        long lastModified = Long.parseLong(user.lastModified);
                        connection.setIfModifiedSince(lastModified);
                    }
                    connection.connect();
                    // Only a 200 rewrites the file; any other code falls through to showing
                    // whatever file is already on disk.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        FileOutputStream outputStream = new FileOutputStream(imageFile);
                        byte data[] = new byte[16384];
                        int count;
                        while ((count = inputStream.read(data)) > 0) {
                            outputStream.write(data, 0, count);
                        }

                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();

                        // getLastModified returns milliseconds, or 0 when the header is absent;
                        // saving it lets the next run send If-Modified-Since.
                        user.lastModified = String.valueOf(connection.getLastModified());
                        user.insertUser(context);
                    }

                    // The bitmap is decoded from the file, fresh or cached; null leads to hiding
                    // the view with argument 0, and views are only touched through the main-looper
                    // Handler.
                    Bitmap bitmap = User.loadScaledBitmap(imageFile);
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new UiTask(20, imageView, bitmap));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new HideViewTask(imageView, 0));
                    }

                    connection.disconnect();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(new HideViewTask(imageView, 1));
                }
                break;
        }
    }
}
