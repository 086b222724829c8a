/*
 * Models a friend and moves it between JSON, the SQLite "friend" table, Parcels and an avatar
 * ImageView. fromJson and loadFromCursor fill the public fields, and toJson, toContentValues and
 * writeToParcel read them back out, each with its own key set. loadAvatar first shows any cached
 * avatar file on the main thread. It then starts an AvatarDownloader thread, which revalidates
 * that file against the server and redraws the view; after a fresh download it also hands the
 * updated friend to FriendSaver for an upsert. The static finders read single rows by uid through
 * DatabaseHelper.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.DatabaseHelper;

public class Friend extends JsonModel implements android.os.Parcelable {
    /**
     * Shared stateless instance for sorting friends by email, ignoring case.
     */
    public static final EmailComparator EMAIL_COMPARATOR = new EmailComparator();

    public String uid;
    public String name;
    public String lastName;
    public String avatar;
    public String currentLocationName;
    public String currentRoomName;
    /**
     * lat, lng and accuracy are NaN when fromJson found no key for them, and toJson then leaves
     * them out.
     */
    public double lat;
    public double lng;
    public double accuracy;
    /**
     * AvatarDownloader sends this as If-Modified-Since, so it must parse as a long; after a
     * download it becomes the response's Last-Modified time in milliseconds.
     */
    public String lastModified;
    public boolean shareFrom;
    public boolean shareDest;
    public String watchUid;
    public String watchBluetoothId;
    public double sensibility;
    public String email;
    /**
     * Stays -1 unless the JSON carries permission_type; only fromJson and the Parcel constructor
     * set it.
     */
    public int permissionType = -1;

    /**
     * Scales the decode by a power of two while both half-dimensions stay above 128 px. For
     * 1000x800, inSampleSize goes 1, 2, 4 and stops because 500/4 = 125 is not above 128, giving
     * about 250x200. If neither side is over 128, the image is decoded at full size.
     */
    public static Bitmap decodeSampledBitmap(File avatarFile) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outHeight and outWidth; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(avatarFile.getPath(), options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > 128 || width > 128) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > 128
                    && (halfWidth / inSampleSize) > 128) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(avatarFile.getPath(), options);
    }

    /**
     * Reads and decodes the cached file on the calling thread, while every view change is posted
     * to the main looper.
     */
    public static void loadAvatar(final Context context, final Friend friend, final ImageView view) {
        final String avatarUrl = friend.avatar;
        // An avatar holding the literal text "null" means no picture, so nothing is shown, hidden
        // or downloaded.
        if (avatarUrl.equals("null")) {
            return;
        }
        // The cache file is named after the last URL path segment; for example, a URL ending in
        // /a/b.png is cached as b.png.
        String avatarFilename = avatarUrl.substring(avatarUrl.lastIndexOf('/') + 1);
        File avatarFile = new File(context.getCacheDir(), avatarFilename);
        final Bitmap avatar = avatarFile.exists() ? decodeSampledBitmap(avatarFile) : null;
        if (avatar != null) {
            final Bitmap decoded = avatar;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decoded;
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without a cached bitmap the view stays hidden until the downloader has one to show.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        }
        // This starts even after a cache hit, so the downloader can revalidate the file with
        // If-Modified-Since.
        new Thread(new AvatarDownloader(avatarUrl, friend, avatarFile, context, view)).start();
    }

    /**
     * Returns null when no row has this uid. Closing the cursor before returning does not affect
     * the result, because CursorFriend copies the values in its constructor.
     */
    public static CursorFriend findFriend(Context context, String uid) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.query("friend", null,
                "uid=?", new String[]{uid}, null, null, null);
        CursorFriend friend = cursor.getCount() > 0 && cursor.moveToFirst()
                ? new CursorFriend(cursor)
                : null;
        cursor.close();
        return friend;
    }

    /**
     * Queries only the name column and returns null when no row has this uid.
     */
    public static String findName(Context context, String uid) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.query("friend", new String[]{"name"},
                "uid=?", new String[]{uid}, null, null, null);
        String name = cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /**
     * Entries that are not objects or that lack uid are dropped and the rest are kept, so the list
     * can be shorter than the array.
     */
    public static ArrayList<Friend> fromJsonArray(JSONArray jsonArray) {
        ArrayList<Friend> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Friend friend = new Friend();
                if (friend.fromJson(jsonArray.getJSONObject(i))) {
                    list.add(friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public boolean fromJson(JSONObject jsonObject) {
        try {
            // uid is the only required key; when it is missing, nothing is assigned and false is
            // returned.
            uid = jsonObject.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        name = jsonObject.optString("name");
        lastName = jsonObject.optString("last_name");
        avatar = jsonObject.optString("avatar");
        currentLocationName = jsonObject.optString("current_location_name");
        currentRoomName = jsonObject.optString("current_room_name");
        // The has() check turns a missing coordinate into NaN; note that the JSON key for
        // longitude is "long".
        lat = jsonObject.has("lat") ? jsonObject.optDouble("lat") : Double.NaN;
        lng = jsonObject.has("long") ? jsonObject.optDouble("long") : Double.NaN;
        accuracy = jsonObject.has("accuracy") ? jsonObject.optDouble("accuracy") : Double.NaN;
        lastModified = jsonObject.optString("last_modified");
        shareFrom = JsonModel.parseBoolean(jsonObject.optString("share_from"));
        shareDest = JsonModel.parseBoolean(jsonObject.optString("share_dest"));
        watchUid = jsonObject.optString("watch_uid");
        watchBluetoothId = jsonObject.optString("watch_bluetooth_id");
        // optDouble yields NaN when sensibility is missing or not numeric.
        sensibility = jsonObject.optDouble("sensibility");
        email = jsonObject.optString("email");
        // The -1 default is overwritten only when the key is present.
        if (jsonObject.has("permission_type")) {
            permissionType = jsonObject.optInt("permission_type");
        }
        return true;
    }

    /**
     * Fills the friend from a row of the "friend" table (the columns toContentValues writes);
     * null columns leave the field as it was.
     */
    public final void loadFromCursor(Cursor c) {
        for (String cn : c.getColumnNames()) {
            int i = c.getColumnIndex(cn);
            // Skipping null columns keeps the field's earlier value instead of a converted null.
            if (i < 0 || c.isNull(i))
                continue;
            switch (cn) {
                case "uid": uid = c.getString(i); break;
                case "name": name = c.getString(i); break;
                case "last_name": lastName = c.getString(i); break;
                case "avatar": avatar = c.getString(i); break;
                case "current_location_name": currentLocationName = c.getString(i); break;
                case "current_room_name": currentRoomName = c.getString(i); break;
                case "lat": lat = c.getDouble(i); break;
                case "long": lng = c.getDouble(i); break;
                case "accuracy": accuracy = c.getDouble(i); break;
                case "last_modified": lastModified = c.getString(i); break;
                // Booleans were stored through ContentValues by toContentValues; here they are
                // read as text and passed to the same parseBoolean that fromJson uses.
                case "share_from": shareFrom = parseBoolean(c.getString(i)); break;
                case "share_dest": shareDest = parseBoolean(c.getString(i)); break;
                case "watch_uid": watchUid = c.getString(i); break;
                case "sensibility": sensibility = c.getDouble(i); break;
                case "email": email = c.getString(i); break;
                // Columns not listed are ignored; watch_bluetooth_id and permission_type are not
                // read here.
                default: break;
            }
        }
    }


    /**
     * Column names match the switch in loadFromCursor. watchBluetoothId and permissionType are not
     * written, so a database round trip does not keep them.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("last_name", lastName);
        values.put("avatar", avatar);
        values.put("current_location_name", currentLocationName);
        values.put("current_room_name", currentRoomName);
        values.put("lat", lat);
        values.put("long", lng);
        values.put("accuracy", accuracy);
        values.put("last_modified", lastModified);
        values.put("share_from", shareFrom);
        values.put("share_dest", shareDest);
        values.put("watch_uid", watchUid);
        values.put("sensibility", sensibility);
        values.put("email", email);
        return values;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("name", name);
            jsonObject.put("last_name", lastName);
            jsonObject.put("avatar", avatar);
            jsonObject.put("current_location_name", currentLocationName);
            jsonObject.put("current_room_name", currentRoomName);
            // JSONObject.put rejects NaN with a JSONException, which would skip every key after
            // it, so unknown numbers are left out.
            if (!Double.isNaN(lat)) {
                jsonObject.put("lat", lat);
            }
            if (!Double.isNaN(lng)) {
                jsonObject.put("long", lng);
            }
            if (!Double.isNaN(accuracy)) {
                jsonObject.put("accuracy", accuracy);
            }
            jsonObject.put("last_modified", lastModified);
            jsonObject.put("share_from", shareFrom);
            jsonObject.put("share_dest", shareDest);
            jsonObject.put("watch_uid", watchUid);
            jsonObject.put("watch_bluetooth_id", watchBluetoothId);
            if (!Double.isNaN(sensibility)) {
                jsonObject.put("sensibility", sensibility);
            }
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Rebuilds friends through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Friend> CREATOR
            = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order is the wire format. sensibility comes before watchBluetoothId here and in
     * Friend(Parcel); changing one order without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(avatar);
        dest.writeString(currentLocationName);
        dest.writeString(currentRoomName);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(accuracy);
        dest.writeString(lastModified);
        // Each boolean is written as one byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte((byte) (shareFrom ? 1 : 0));
        dest.writeByte((byte) (shareDest ? 1 : 0));
        dest.writeString(watchUid);
        dest.writeDouble(sensibility);
        dest.writeString(watchBluetoothId);
        dest.writeString(email);
        dest.writeInt(permissionType);
    }

    public Friend(Parcel in) {
        uid = in.readString();
        name = in.readString();
        lastName = in.readString();
        avatar = in.readString();
        currentLocationName = in.readString();
        currentRoomName = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        accuracy = in.readDouble();
        lastModified = in.readString();
        shareFrom = in.readByte() != 0;
        shareDest = in.readByte() != 0;
        watchUid = in.readString();
        sensibility = in.readDouble();
        watchBluetoothId = in.readString();
        email = in.readString();
        permissionType = in.readInt();
    }

    /**
     * Empty friend for fromJsonArray, which fills it through fromJson.
     */
    public Friend() {}

    /**
     * Background job started by loadAvatar; it holds the friend and the view so it can update both
     * when it finishes.
     */
    private static final class AvatarDownloader implements Runnable {
        private final String url;
        private final Friend friend;
        private final File file;
        private final Context context;
        private final ImageView view;

        AvatarDownloader(String url, Friend friend, File file, Context context, ImageView view) {
            this.url = url;
            this.friend = friend;
            this.file = file;
            this.context = context;
            this.view = view;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                boolean lastModifiedEmpty = friend.lastModified.isEmpty();
                boolean fileExists = file.exists();
                // With a cached copy, only download again when the server has a newer one
                if (!lastModifiedEmpty && fileExists) {
                    // lastModified must be epoch milliseconds as text, the form written back after
                    // a download.
                    connection.setIfModifiedSince(Long.parseLong(friend.lastModified));
                }
                connection.connect();
                // Only a 200 response rewrites the cache file. A 304 Not Modified or any other
                // status leaves the file unchanged and falls through to decode it.
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[16384];
                    // Copies until read returns -1 at the end of the stream.
                    for (int i; (i = inputStream.read(buffer)) > 0; fileOutputStream.write(buffer, 0, i)) {
                    }
                    fileOutputStream.close();
                    inputStream.close();

                    // getLastModified returns 0 when the response has no Last-Modified header;
                    // FriendSaver stores the new value on its own thread.
                    friend.lastModified = String.valueOf(connection.getLastModified());
                    new Thread(new FriendSaver(friend, context)).start();
                }
                // Decodes whatever file is now cached; with no file the result is null, and the
                // view stays as loadAvatar left it.
                Bitmap avatar = decodeSampledBitmap(file);
                if (avatar != null) {
                    new Handler(Looper.getMainLooper()).post(new AvatarBitmapSetter(this, avatar));
                }
                connection.disconnect();
            } catch (IOException e) {
                return;
            }
        }

        /**
         * This is posted to the main looper because the view may only be changed on the UI thread.
         */
        private static final class AvatarBitmapSetter implements Runnable {
            private final AvatarDownloader downloader;
            private final Bitmap bitmap;

            AvatarBitmapSetter(AvatarDownloader downloader, Bitmap bitmap) {
                this.downloader = downloader;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                downloader.view.setImageBitmap(bitmap);
                downloader.view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Upper-cases both emails, so "a@x" and "A@X" compare equal; both emails must be non-null.
     */
    public static final class EmailComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            return ((Friend) left).email.toUpperCase()
                    .compareTo(((Friend) right).email.toUpperCase());
        }
    }
}
