/*
 * Loads a location's logo as a background image, or shows the location-not-empty alert, chosen by
 * action code. Action 0 builds a cache file name from the logo URL and shows any cached copy right
 * away. It then downloads the URL into that same file and shows the result, decoded and
 * downsampled. Any other code runs after deletion was refused because the location has
 * subscriptions. It closes the progress dialog if one is showing and shows the alert.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.invitations.DialogClickListener;
import app.utilities.AppUtils;
import device.ui.ConnectingDialogFragment;

public final class LogoDownloadTask implements Runnable {

    public final int action;

    public final LocationUpdater updater;

    public LogoDownloadTask(LocationUpdater locationUpdater, int action) {
        this.action = action;
        this.updater = locationUpdater;
    }

    @Override
    public final void run() {
        LocationUpdater updater = this.updater;
        switch (this.action) {
            case 0:
                LocationApi api = updater.helper;
                Context context = (Context) updater.callback;
                Location location = updater.location;
                api.getClass();
                String logo = location.logo;
                // A null logo, an empty one, or the literal text "null" means there is no logo,
                // and nothing is loaded or shown.
                if (!(logo == null || logo.isEmpty() || logo.equals("null"))) {
                    int nameStart = logo.lastIndexOf(47) + 1;
                    int nameEnd = logo.lastIndexOf(63);
                    String fileName = nameEnd >= nameStart ? logo.substring(nameStart, nameEnd) : logo.substring(nameStart);
                    File file = new File(context.getCacheDir(), fileName);
                    // Showing the cached copy first gives the screen an image while the download
                    // runs.
                    Bitmap decodeFile = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                    LocationCallback roomInterface = api.callback;
                    if (decodeFile != null) {
                        ((LocationUpdater) roomInterface).showBackground(decodeFile);
                    }
                    HttpURLConnection httpURLConnection = null;
                    try {
                        httpURLConnection = (HttpURLConnection) new URL(logo).openConnection();
                        httpURLConnection.connect();
                        // Only a 200 response overwrites the cache file. Any other status leaves
                        // the earlier file in place, and that file is decoded again below.
                        if (httpURLConnection.getResponseCode() == 200) {
                            // try-with-resources closes both streams before the decode below, so
                            // the file is fully written when it is read.
                            try (InputStream inputStream = httpURLConnection.getInputStream();
                                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                byte[] buffer = new byte[16384];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    // read returns -1 at the end of the stream; a count of zero
                                    // also ends the copy.
                                    if (read <= 0) {
                                        break;
                                    }
                                    fileOutputStream.write(buffer, 0, read);
                                }
                            }
                        }
                        Bitmap a = AppUtils.decodeSampledBitmap(file);
                        ((LocationUpdater) roomInterface).showBackground(a);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs on every path, so the connection is released even after an
                        // error.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
                return;
            default:
                LocationSettingsActivity activity = (LocationSettingsActivity) updater.callback;
                ConnectingDialogFragment connectingDialogFragment = activity.progressDialog;
                if (connectingDialogFragment != null && connectingDialogFragment.isDialogShowing()) {
                    activity.progressDialog.dismiss();
                }
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.location_is_not_empty)).setTitle(activity.getString(R.string.failed)).setPositiveButton(activity.getString(R.string.accept), new DialogClickListener(1)).create().show();
                return;
        }
    }
}
