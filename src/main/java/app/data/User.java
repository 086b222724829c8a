/*
 * Holds the current account's fields on top of UserAccount, plus a last-banner field, and reads
 * and writes the user table. The static helpers each take the DatabaseHelper singleton and read
 * the first user row. Every write made directly here holds MainApplication.lock and releases it in
 * finally. Instances convert to ContentValues for inserts and updates, to JSON, and to a Parcel
 * whose write order the Parcel constructor mirrors. Avatar loading shows a cached scaled bitmap at
 * once, then looks up the stored last_modified value and hands both to a download thread.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.InvalidUserPositionException;
import com.sylemex.sentiolibrary.ui.RoundedImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.SqlTask;
import app.callbacks.ResponseHandler;
import app.utilities.ImageUpdateRunnable;
import database.DatabaseHelper;
import database.MainApplication;
import geofence.NoOpCallback;
import util.BoolParser;

/**
 * @method static getUid( Context context_ ) Returns the current uid string.
 * @method static getName( Context context_ )   Returns the current user name.
 * @method static isSuperuser( Context context_ ) Returns whether the current user is a superuser.
 */
@SuppressLint("StaticFieldLeak")
public class User extends UserAccount implements Parcelable {
    public User(){}
    /**
     * This field is not part of UserAccount, so JSON, ContentValues and Parcel code below each add
     * it explicitly.
     */
    public String lastBannerShowed;

    /**
     * Decodes an image at a power-of-two reduction so both sides land near 128 pixels. The first
     * decode reads only the bounds. The loop doubles inSampleSize while both half-sides divided by
     * it still exceed 128. For example, 1000x800 gives halves of 500x400, and the sample goes 1,
     * 2, 4, then stops at 125, so the image decodes at about 250x200. An image within 128x128
     * decodes at full size.
     */
    public static Bitmap loadScaledBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        int maxHeight = 128;
        int maxWidth = 128;
        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Returns the apikey column of the first user row, or null when the table has no row; the
     * cursor is closed on both paths.
     */
    public static String getApiKey( Context context_)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context_);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user", new String[]{"apikey"}, null, null, null, null, null);
        String apiKey = null;
        if ( cursor.moveToFirst() ) {
            apiKey = cursor.getString(0);
        }
        cursor.close();
        return apiKey;
    }

    /**
     * Reads the avatar path under avatarKey, and the literal string "null" ends the method with
     * nothing shown. A cached copy is shown right away, otherwise the view is hidden. An SqlTask
     * then fetches the stored last_modified on a pool thread, and its result starts an
     * ImageDownloadTask thread. Throws JSONException when avatarKey is absent.
     */
    public static void loadAvatarImage(Context context_, final JSONObject user, final ImageView avatarView, final String avatarKey, final String idKey) throws JSONException {
        final String avatarFilename = user.getString(avatarKey);
        if(avatarFilename.equals("null"))
            return;
        // The cache file is named after the last path segment, so "media/avatars/a1.png" becomes
        // a1.png. A path without '/' is used whole, because lastIndexOf returns -1.
        final File avatarFile = new File(context_.getCacheDir(), avatarFilename.substring(avatarFilename.lastIndexOf('/') + 1));
        Bitmap bitmap = null;
        if(avatarFile.exists())
            bitmap = loadScaledBitmap(avatarFile);
        // Posting to the main looper keeps view changes on the UI thread, whichever thread calls
        // this method.
        if(bitmap != null)
            new Handler(Looper.getMainLooper()).post(new ImageUpdateRunnable(avatarView, bitmap, 1));
        else
            new Handler(Looper.getMainLooper()).post(new HideViewTask(avatarView, 0));
        try {
            final SqlTask task = new SqlTask(context_) {
                @Override
                public final void onResult(JSONArray jsonArray) {
                    try {
                        // With no matching row, the timestamp stays 0 and is still handed to the
                        // download task.
                        long last_modified = 0;
                        if(jsonArray.length() > 0)
                            last_modified = jsonArray.getJSONObject(0).optLong("last_modified");
                        new Thread( new ImageDownloadTask( this, avatarFilename, avatarFile, last_modified, idKey, user, context_, avatarKey, avatarView ) ).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // When the id field equals MainApplication.empty, last_modified comes from the user
            // table. Otherwise it comes from the friend row whose avatar column matches the same
            // path.
            if(user.optString(idKey, "").equals(MainApplication.empty))
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ReadableDatabase", "Select", "user", new String[]{"last_modified"}, null, null, null, null, null);
            else
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ReadableDatabase", "Select", "friend", new String[]{"last_modified"}, "avatar=?", new String[]{user.getString(avatarKey)}, null, null, null);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    static public void loadAvatar(final Context context_, final JSONObject user, final RoundedImageView avatarView) throws JSONException {
        loadAvatarImage(context_, user, avatarView, "avatar", "uid");
    }

    /**
     * Returns the trimmed name's first character in upper case, so "  maria" gives "M". Null input
     * throws on length(). Empty or all-blank input ends in a thrown exception or in charAt(0) on
     * an empty string. Each of these reaches the catch and yields "?".
     */
    static public String firstLetter(String name) {
        try {
            if(name == "null" || name.length() <= 0)
                name = null;
            if(name != null)
                name = name.trim();
            if(name == null)
                throw new Exception();
            return Character.toString(name.charAt(0)).toUpperCase();
        } catch(Exception ex) {
            return "?";
        }
    }

    /**
     * Unlike getName and getApiKey, this returns an empty string instead of null when no user row
     * exists.
     */
    static public String getUid( Context context_ )
    {
        String uid = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context_);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user",new String[]{"uid"},null,null,null,null,null);
        if(cursor.moveToFirst())
            uid = cursor.getString(0);
        cursor.close();
        return uid == null ? "" : uid;
    }

    /**
     * Loads the whole first user row (limit "1") into a CursorUser, or returns null for an empty
     * table. The row is parsed before the cursor is closed.
     */
    public static CursorUser loadCurrentUser( Context context_ ) {
        CursorUser user = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context_);
        SQLiteDatabase user_table = dbHelper.getReadableDatabase();
        Cursor cursor = user_table.query("user",null,null,null,null,null,null,"1");
        if(cursor.moveToFirst())
            user = new CursorUser(cursor);
        cursor.close();
        return user;
    }

    /**
     * Returns null when the user table has no row or its name column is null.
     */
    static public String getName( Context context_ )
    {
        String name = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context_);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user",new String[]{"name"},null,null,null,null,null,"1");
        if(cursor.moveToFirst())
            name = cursor.getString(0);
        cursor.close();
        return name;
    }

    /**
     * The stored superuser text is interpreted by BoolParser, and the result defaults to false
     * when there is no row.
     */
    static public boolean isSuperuser( Context context_ )
    {
        boolean superuser = false;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context_);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user",new String[]{ "superuser" }, null, null, null, null,null);
        if(cursor.moveToFirst())
            superuser = BoolParser.parseBoolean( cursor.getString(0) );
        cursor.close();
        return superuser;
    }
    /**
     * Counts user rows with the given uid and returns true only for a count above zero.
     */
    public static boolean hasUser( Context context, String uid ) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user", new String[]{ "count(*)" }, "uid=?", new String[]{uid}, null, null, null );
        if( !cursor.moveToFirst() || cursor.getInt( 0 ) <= 0 ) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    /**
     * The where clause "1" matches every row, so the whole job_reset_log table is emptied while
     * the shared lock is held. An interrupt while waiting for the lock skips the delete.
     */
    public static void clearJobResetLog( Context context )
    {
        try {
            MainApplication.lock.acquire();
            try {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete( "job_reset_log", "1", null );
            } finally {
                MainApplication.lock.release();
            }
        } catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Stamps the current UTC time on every user row as "yyyy-MM-dd HH:mm:ss" and appends a
     * job_reset_log row with the same moment in epoch seconds. Both values are computed on the
     * calling thread. The writes run on a new thread under MainApplication.lock, so the method
     * returns before they finish.
     */
    public static void saveBeaconReset( Context c_ )
    {
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("utc"));
        String beaconReset = formatter.format( new Date() );

        ContentValues userValues = new ContentValues();
        userValues.put( "last_beacon_detector_reset", beaconReset );

        Calendar currentCal = Calendar.getInstance( TimeZone.getTimeZone( "utc" ) );
        ContentValues attendanceValues = new ContentValues();
        // Milliseconds divided by 1000 give whole seconds, then the cast to int drops the rest, so
        // 5999 ms becomes 5.
        attendanceValues.put( "datetime", (int) ( currentCal.getTimeInMillis() / 1000 ) );

        final Context context = c_;
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    MainApplication.lock.acquire();
                    try {
                        SQLiteDatabase db = DatabaseHelper.getInstance( context ).getWritableDatabase();
                        // A null where clause updates every user row.
                        db.update( "user", userValues, null, null );
                        db.insert( "job_reset_log", null, attendanceValues );
                    } finally {
                        MainApplication.lock.release();
                    }
                } catch( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        } );
        thread.start();
    }

    /**
     * A JSON object without last_banner_showed leaves the current value untouched.
     */
    @Override
    public final void parseJson(JSONObject user) {
        super.parseJson(user);
        if( user.has("last_banner_showed") )
            this.lastBannerShowed = user.optString("last_banner_showed");
    }

    /**
     * last_banner_showed is added only when set, so a null value is left out rather than written
     * as JSON null.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            if (this.lastBannerShowed != null) {
                json.put("last_banner_showed", this.lastBannerShowed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Hands the insert to UserInsertTask, which ignores its result. The call returns at once and
     * takes no lock itself.
     */
    public final void insertUser( Context c ) {
        new UserInsertTask( c ).execute("WritableDatabase", "Insert", "user", null, toContentValues(), SQLiteDatabase.CONFLICT_FAIL, "uid=?", "uid");
    }

    /**
     * Stores this user's row now: updates it, or inserts it when the table does not have it yet.
     */
    public final void save( Context c ) {
        try {
            MainApplication.lock.acquire();
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance(c).getWritableDatabase();
                ContentValues values = toContentValues();
                // update returns the number of changed rows. 0 means no row has this uid, so the
                // values are inserted, replacing any row they clash with on a unique column.
                if (db.update("user", values, "uid=?", new String[]{ this.uid }) == 0)
                    db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * CREATOR rebuilds a User through the Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public final User createFromParcel(Parcel in) {
            return new User(in);
        }
        @Override
        public final User[] newArray(int size) {
            return new User[size];
        }
    };
    @Override
    public final int describeContents() {
        return 0;
    }
    /**
     * Runs the same insert as insertUser, but through SemaphoreInsertTask with the caller's
     * semaphore.
     */
    public final void insertUserAsync( ContextWrapper c, final Semaphore lock ) {
        new SemaphoreInsertTask( c, lock ).execute("WritableDatabase", "Insert", "user", null, toContentValues(), SQLiteDatabase.CONFLICT_FAIL, "uid=?", "uid");
    }

    /**
     * Sends the in-memory lat, lng and accuracy, which updateLocation sets, to the position path
     * under the configured api_url. The request is queued on MainApplication, and callback is
     * wired to both the response handler and the error listener.
     */
    public final void sendPositionUpdate( Context c, NoOpCallback callback ) {
        double lat = super.lat;
        double lng = super.lng;
        double acc = super.accuracy;
        String url = c.getString( R.string.api_url ) + "/api/1.0/user/position";
        LocationUpdateRequest r = new LocationUpdateRequest(
            url,
            new ResponseHandler( callback ),
            new UserPositionErrorListener( c, callback ),
            c, lat, lng, acc
        );
        MainApplication.instance.enqueue( r );
    }

    @Override
    public final String toString()
    {
        return toJson().toString();
    }

    /**
     * Maps fields to user columns, with lng going to the column "long". apikey and the nullable
     * fields are put only when non-null. On an update, their stored columns are then left as they
     * are instead of being cleared.
     */
    public final ContentValues toContentValues()
    {
        ContentValues userVals = new ContentValues();
        userVals.put("uid", this.uid);
        if(this.apikey != null) userVals.put("apikey", this.apikey);
        userVals.put("name", this.name);
        userVals.put("last_name", this.lastName);
        userVals.put("email", this.email);
        userVals.put("email_verified", this.emailVerified);
        userVals.put("avatar", this.avatar);
        userVals.put("current_location", this.currentLocation);
        userVals.put("current_room", this.currentRoom);
        userVals.put("bluetooth_id", this.bluetoothId);
        userVals.put("superuser", this.superuser);
        userVals.put("timezone", this.timezone);
        userVals.put("locale", this.locale);
        userVals.put("lat", this.lat);
        userVals.put("long", this.lng);
        userVals.put("accuracy", this.accuracy);
        userVals.put("last_login", this.lastLogin);
        userVals.put("mute_protect", this.muteProtect);
        userVals.put("last_modified", this.lastModified);
        userVals.put("deprecated", this.deprecated);
        userVals.put("phone", this.phone);
        userVals.put("sat", this.sat);
        userVals.put("share_position_enabled", this.sharePositionEnabled );
        userVals.put("is_sharing_with_users", this.sharingWithUsers );
        userVals.put("sat", this.sat);
        if( this.odooUid != null ) userVals.put("odoo_uid", this.odooUid);
        if( this.odooEmail != null ) userVals.put("odoo_email", this.odooEmail);
        if( this.odooPassword != null ) userVals.put("odoo_password", this.odooPassword);
        if( this.odooEmployeeId != null ) userVals.put("odoo_employee_id", this.odooEmployeeId);
        if( this.remoteAttendance != null ) userVals.put("remote_attendance", this.remoteAttendance);
        if( this.lastBeaconDetectorReset != null ) userVals.put("last_beacon_detector_reset", this.lastBeaconDetectorReset);
        if( this.disabledPermissionsCheck != null ) userVals.put("is_disabled_permissions_check", this.disabledPermissionsCheck);
        userVals.put("pin_code", this.pinCode);
        userVals.put("pin_code_enable", this.pinCodeEnable);
        userVals.put("clockin_legal_id", this.clockinLegalId);
        userVals.put("clockin_additional_info", this.clockinAdditionalInfo);
        if ( this.lastBannerShowed != null ) userVals.put("last_banner_showed", this.lastBannerShowed);
        if( this.openingPreference != null ) userVals.put("opening_preference", this.openingPreference);

        return userVals;
    }

    /**
     * Checks a new fix against the stored position, then saves it to this object and to every user
     * row. The check applies only when a stored position exists. The ten-minute window is measured
     * from the stored last_position_update.
     */
    public final void updateLocation( Context c, Location location ) throws InvalidUserPositionException
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(c);
        SQLiteDatabase user = dbHelper.getReadableDatabase();
        Cursor cursor = user.query("user", new String[]{"lat", "long", "accuracy", "last_position_update"}, null, null, null, null, null, "1");
        Location lastLocation = null;
        if(cursor.moveToFirst()) {
            try {
                // A null column makes getString return null, and parseDouble or parseFloat then
                // throws NullPointerException. That discards the stored position, so the new fix
                // is accepted without the jump check.
                lastLocation = new Location("");
                lastLocation.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat"))));
                lastLocation.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("long"))));
                lastLocation.setAccuracy(Float.parseFloat(cursor.getString(cursor.getColumnIndex("accuracy"))));
                lastLocation.setTime(cursor.getLong(cursor.getColumnIndex("last_position_update")));
            } catch(NullPointerException e) {
                lastLocation = null;
            }
        }
        cursor.close();
        // A jump of more than 20 km within ten minutes of the stored position is rejected
        if(lastLocation != null && location.distanceTo(lastLocation) > 20000.0f
                && location.getTime() - lastLocation.getTime() < TimeUnit.MINUTES.toMillis(10))
            throw new InvalidUserPositionException();
        // This point is reached only when the check passes. A 25 km jump 5 minutes after the
        // stored fix throws, while the same jump 12 minutes later arrives here. These fields are
        // set even if an interrupt skips the database write below.
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        this.accuracy = location.getAccuracy();
        ContentValues values = new ContentValues();
        values.put("lat", location.getLatitude());
        values.put("long", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("last_position_update", location.getTime());
        try {
            MainApplication.lock.acquire();
            try {
                // The where clause "1" updates every user row while the shared lock is held.
                DatabaseHelper.getInstance(c).getWritableDatabase().update("user", values, "1", null);
            } finally {
                MainApplication.lock.release();
            }
        } catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Nullable Booleans arrive as one byte (0 null, 1 true, 2 false). Nullable Integers arrive as
     * a presence byte, followed by the int only when that byte is 1.
     */
    public User( Parcel in ) {
        super.apikey = in.readString();
        super.uid = in.readString();
        super.name = in.readString();
        super.lastName = in.readString();
        super.email = in.readString();
        super.emailVerified = in.readByte() != 0;
        super.avatar = in.readString();
        super.currentLocation = in.readString();
        super.currentRoom = in.readString();
        super.bluetoothId = in.readString();
        super.superuser = in.readByte() != 0;
        super.timezone = in.readString();
        super.locale = in.readString();
        super.lat = in.readDouble();
        super.lng = in.readDouble();
        super.accuracy = in.readDouble();
        super.lastLogin = in.readLong();
        super.muteProtect = in.readByte() != 0;
        super.lastModified = in.readString();
        super.deprecated = in.readByte() != 0;
        super.phone = in.readString();
        super.sat = in.readByte() != 0;
        super.sharePositionEnabled = in.readByte() != 0;
        super.sharingWithUsers = in.readByte() != 0;
        byte b = in.readByte();
        // Any nonzero byte other than 1 decodes as false, matching the 2 that writeToParcel uses
        // for false.
        super.disabledPermissionsCheck = b == 0 ? null : b == 1;
        if ( in.readByte() == 0 ) super.odooUid = null;
        else super.odooUid = in.readInt();
        super.odooEmail = in.readString();
        super.odooPassword = in.readString();
        if ( in.readByte() == 0 ) super.odooEmployeeId = null;
        else super.odooEmployeeId = in.readInt();
        b = in.readByte();
        super.remoteAttendance = b == 0 ? null : b == 1;
        super.lastBeaconDetectorReset = in.readString();
        this.lastBannerShowed = in.readString();
        b = in.readByte();
        super.openingPreference = b == 0 ? null : b == 1;
    }

    /**
     * Each write must keep its position matched with a read in the Parcel constructor, so a new
     * field has to go in at the same place in both.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(super.apikey);
        dest.writeString(super.uid);
        dest.writeString(super.name);
        dest.writeString(super.lastName);
        dest.writeString(super.email);
        dest.writeByte((byte) (super.emailVerified ? 1 : 0));
        dest.writeString(super.avatar);
        dest.writeString(super.currentLocation);
        dest.writeString(super.currentRoom);
        dest.writeString(super.bluetoothId);
        dest.writeByte((byte) (super.superuser ? 1 : 0));
        dest.writeString(super.timezone);
        dest.writeString(super.locale);
        dest.writeDouble(super.lat);
        dest.writeDouble(super.lng);
        dest.writeDouble(super.accuracy);
        dest.writeLong(super.lastLogin);
        dest.writeByte((byte) (super.muteProtect ? 1 : 0));
        dest.writeString(super.lastModified);
        dest.writeByte((byte) (super.deprecated ? 1 : 0));
        dest.writeString(super.phone);
        dest.writeByte((byte) (super.sat ? 1 : 0));
        dest.writeByte((byte) (super.sharePositionEnabled ? 1 : 0));
        dest.writeByte((byte) (super.sharingWithUsers ? 1 : 0));
        dest.writeByte((byte) (super.disabledPermissionsCheck == null ? 0 : super.disabledPermissionsCheck ? 1 : 2));
        if (super.odooUid == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(super.odooUid);
        }
        dest.writeString(super.odooEmail);
        dest.writeString(super.odooPassword);
        if (super.odooEmployeeId == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(super.odooEmployeeId);
        }
        dest.writeByte((byte) (super.remoteAttendance == null ? 0 : super.remoteAttendance ? 1 : 2));
        dest.writeString(super.lastBeaconDetectorReset);
        dest.writeString(this.lastBannerShowed);
        dest.writeByte((byte) (super.openingPreference == null ? 0 : super.openingPreference ? 1 : 2));
    }
}
