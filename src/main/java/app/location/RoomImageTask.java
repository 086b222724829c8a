/*
 * Background work for the list on the location main screen, chosen by action code. Action 1 walks
 * each room entry of the shared logEntries list and asks the repository for that room's background
 * image, passing the stored lastPicture time. It saves the returned time on the room, sets the
 * entry's thumbnail, and posts a refresh once at the end. Action 3 replaces the location photo at
 * the top of the list. Codes other than 0, 1 and 3 insert that photo. Action 0 shows a toast that
 * the subscription is already in use, so it must run on the main thread.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Room;

import app.widgets.ListItem;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class RoomImageTask implements Runnable {

    public final int action;

    public final LocationMainPresenter presenter;

    public RoomImageTask(LocationMainPresenter locationMainPresenter, int action) {
        this.action = action;
        this.presenter = locationMainPresenter;
    }

    private final void downloadLocationPhoto() {
        LocationMainPresenter locationMainPresenter = this.presenter;
        try {
            // The download happens outside the lock, so logEntries is held only for the insert.
            Pair<Bitmap, Long> downloadBitmapIfModified = locationMainPresenter.locationRepository.downloadBitmapIfModified((Context) locationMainPresenter.view, locationMainPresenter.state.user.backgroundImage, 0L);
            synchronized (locationMainPresenter.state.logEntries) {
                // Index 0 puts the photo ahead of every room entry.
                locationMainPresenter.state.logEntries.add(0, new LocationPhotoItem(locationMainPresenter, downloadBitmapIfModified.first));
            }
            new Handler(Looper.getMainLooper()).post(new LocationMainCallTask(locationMainPresenter.view, 1));
        } catch (Exception e) {
            // Any failure is logged, and nothing is added to the list or posted.
            e.printStackTrace();
        }
    }

    /**
     * Like downloadLocationPhoto, but the new banner replaces the one already first in the list.
     */
    private final void replaceLocationPhoto() {
        LocationMainPresenter locationMainPresenter = this.presenter;
        try {
            Pair<Bitmap, Long> downloadBitmapIfModified = locationMainPresenter.locationRepository.downloadBitmapIfModified((Context) locationMainPresenter.view, locationMainPresenter.state.user.backgroundImage, 0L);
            synchronized (locationMainPresenter.state.logEntries) {
                // set(0) needs a non-empty list; on an empty list it throws
                // IndexOutOfBoundsException, which the catch below logs.
                locationMainPresenter.state.logEntries.set(0, new LocationPhotoItem(locationMainPresenter, downloadBitmapIfModified.first));
            }
            new Handler(Looper.getMainLooper()).post(new LocationActionRunnable(locationMainPresenter.view, 5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        LocationMainPresenter locationMainPresenter = this.presenter;
        switch (this.action) {
            case 0:
                LocationMainHost host = locationMainPresenter.view;
                String message = ((Context) host).getString(R.string.error_subscription_already_in_use);
                Toast.makeText((LocationMainActivity) host, message, Toast.LENGTH_LONG).show();
                return;
            case 1:
                // The whole walk, each download included, holds the list lock, so other code
                // synchronized on logEntries waits until it ends.
                synchronized (locationMainPresenter.state.logEntries) {
                    for (ListItem next : (ArrayList<ListItem>) locationMainPresenter.state.logEntries) {
                        // Only entries of type 2 carry a Room in data, and all others are skipped.
                        if (next.type != 2) {
                            continue;
                        }
                        Room room = (Room) next.data;
                        if (!(room.background == null || room.background.isEmpty() || room.background.equals("null"))) {
                            String background = room.background;
                            int nameStart = background.lastIndexOf(47) + 1;
                            int nameEnd = background.lastIndexOf(63);
                            // Example: for .../bg/r1.jpg?t=5 the name is r1.jpg. With no question
                            // mark, nameEnd is -1 and the text after the last slash is used.
                            String substring = nameEnd > 0 ? background.substring(nameStart, nameEnd) : background.substring(nameStart);
                            File file = new File(((Context) locationMainPresenter.view).getCacheDir(), substring);
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                long lastModified = 0L;
                                // With no cached file or no stored lastPicture, the repository
                                // gets 0 as the time. An unparseable date also falls back to 0.
                                if (file.exists() && room.lastPicture != null && !room.lastPicture.isEmpty()) {
                                    try {
                                        lastModified = simpleDateFormat.parse(room.lastPicture).getTime();
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                        lastModified = 0L;
                                    }
                                }
                                Pair<Bitmap, Long> downloadBitmapIfModified = locationMainPresenter.locationRepository.downloadBitmapIfModified((Context) locationMainPresenter.view, room.background, lastModified);
                                // The returned time is written back in the same yyyy-MM-dd
                                // HH:mm:ss format and saved, so the next walk can parse it.
                                room.lastPicture = simpleDateFormat.format(new Date(downloadBitmapIfModified.second.longValue()));
                                room.save((Context) locationMainPresenter.view);
                                next.thumbnail = downloadBitmapIfModified.first;
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
                // PresenterTask action 5 is posted once after the walk, even when no room was
                // updated.
                new Handler(Looper.getMainLooper()).post(new PresenterTask(locationMainPresenter, 5));
                return;
            case 3:
                replaceLocationPhoto();
                return;
            default:
                downloadLocationPhoto();
                return;
        }
    }
}
