/*
 * Fetches an avatar over HTTP into a local file and then shows it on the main thread. If the file
 * already exists, the request carries If-Modified-Since with the stored time, so only a 200 reply
 * rewrites the file and records the server's Last-Modified in either the user table or the friend
 * table. Whether or not a download happened, the file is then decoded and posted to the ImageView;
 * an I/O or JSON error instead posts HideViewWithKindTask with kind 1. run blocks on the network,
 * so it belongs on a background thread.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import api.SqlTask;
import api.UiActionTask;
import app.tasks.BackgroundTask;
import database.MainApplication;

/**
 * Downloads an image from the server into a cache file and shows it in an ImageView.
 */
public final class ImageDownloadTask implements Runnable {
    public final String idKey;
    public final SqlTask cacheHelper;
    public final String url;
    public final File file;
    public final long lastModified;
    public final String avatarKey;
    public final ImageView imageView;
    public final Context context;
    public final JSONObject json;

    public ImageDownloadTask(SqlTask cacheHelper, String url, File file, long lastModified, String idKey, JSONObject json, Context context, String avatarKey, ImageView imageView) {
        this.cacheHelper = cacheHelper;
        this.url = url;
        this.file = file;
        this.lastModified = lastModified;
        this.idKey = idKey;
        this.json = json;
        this.context = context;
        this.avatarKey = avatarKey;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        final String url = this.url;
        final File file = this.file;
        final long modified = this.lastModified;
        final ContentValues values;
        try {
            final URL miniUrl = new URL(url);
            final HttpURLConnection urlConnection = (HttpURLConnection) miniUrl.openConnection();
            // Only an existing file gets the conditional header, since without a file there is
            // nothing to reuse. A 304 reply skips the copy and goes on to decode the file already
            // on disk.
            if (file.exists())
                urlConnection.setIfModifiedSince(modified);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == 200) {

                final InputStream urlStream = urlConnection.getInputStream();
                try {
                    final FileOutputStream fileOut = new FileOutputStream(file);
                    try {
                        int bytesRead = 0;
                        // Copies in 16 KB chunks. The nested finally blocks close the file and
                        // then the network stream even if a write fails.
                        byte[] buffer = new byte[16 * 1024];
                        while ((bytesRead = urlStream.read(buffer)) > 0) {
                            fileOut.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        fileOut.close();
                    }
                } finally {
                    urlStream.close();
                }
                values = new ContentValues();
                values.put("last_modified", urlConnection.getLastModified());
                final String idKey = this.idKey;
                final JSONObject json = this.json;
                final Context context = this.context;
                // The user row is updated only when idKey is set and json's value under it equals
                // MainApplication.empty. Otherwise the friend rows whose avatar equals json's
                // avatarKey value are updated; if that key is missing, getString throws and the
                // catch below handles it.
                if (idKey != null && json.optString(idKey, "").equals(MainApplication.empty)) {
                    new UserUpdateTask(context).execute("WritableDatabase", "Update", "user", values, "uid=?",
                            new String[]{json.getString(idKey)});
                } else {
                    new FriendAvatarUpdateTask(context).execute("WritableDatabase", "Update", "friend", values, "avatar=?",
                            new String[]{json.getString(avatarKey)});
                }
            }
            // This runs after any response code, so a cached file is still shown when the server
            // reports no change. A null bitmap posts UiActionTask with code 1 instead.
            final Bitmap avatar = User.loadScaledBitmap(file);
            if (avatar != null) {
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(26, imageView, avatar));
            } else {
                new Handler(Looper.getMainLooper()).post(new UiActionTask(1, imageView));
            }
            urlConnection.disconnect();
        } catch (IOException | JSONException e) {
            new Handler(Looper.getMainLooper()).post(new HideViewWithKindTask(imageView, 1));
        }
    }
}
