/*
 * Holds a location record: coordinates, accuracy, a barrier flag and the user's permission level.
 * It is filled from JSON and passed between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must use the same field order and the same presence bytes.
 */
package com.sylemex.everoulibrary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import util.BoolParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData implements BaseColumns, Parcelable {

    /**
     * Each permission level carries the integer code used in the JSON. parse maps a code back to
     * its constant and uses UNKNOWN for anything unmatched.
     */
    public enum PermissionType {
        UNKNOWN(-1),
        OWNER(0),
        ADMIN(1),
        GUEST(2),
        INSTALLER(3),
        NO_ACCESS(99),
        OWNER_TRANSFER(98);

        public final int code;

        PermissionType(int code) {
            this.code = code;
        }
    }

    public final static String COLUMN_LOCATION_UID = "loc_uid";
    public final static String COLUMN_LOCATION_NAME = "name";
    public final static String COLUMN_LOCATION_LAT = "lat";
    public final static String COLUMN_LOCATION_LONG = "long";
    public final static String COLUMN_LOCATION_ACCURACY = "accuracy";
    public final static String COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS = "is_inisde_barriers";
    public final static String COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE = "permission_type";

    public String uid;
    public String name;
    /**
     * Boxed Doubles, so a missing coordinate stays null until parse finds its key or a parcel
     * marks it present.
     */
    public Double lat;
    public Double lng;
    public Double accuracy;
    public boolean isInsideBarriers;
    public PermissionType permissionType;

    public LocationData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false, with every field unchanged, when uid is missing or obj is null; the
     * NullPointerException from a null obj is caught for the latter. Optional fields are assigned
     * only when their key exists, so earlier values survive otherwise. A coordinate that is
     * present but not numeric becomes NaN through optDouble.
     */
    public boolean parse(JSONObject obj) {
        try {
            this.uid = obj.getString(COLUMN_LOCATION_UID);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        if (obj.has(COLUMN_LOCATION_NAME)) {
            this.name = obj.optString(COLUMN_LOCATION_NAME);
        }

        if (obj.has(COLUMN_LOCATION_LAT)) {
            this.lat = obj.optDouble(COLUMN_LOCATION_LAT);
        }

        if (obj.has(COLUMN_LOCATION_LONG)) {
            this.lng = obj.optDouble(COLUMN_LOCATION_LONG);
        }

        if (obj.has(COLUMN_LOCATION_ACCURACY)) {
            this.accuracy = obj.optDouble(COLUMN_LOCATION_ACCURACY);
        }

        this.isInsideBarriers = BoolParser.parseBoolean(obj.optString(COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS));

        // A missing or non-numeric value gives the UNKNOWN code. An unmatched
        // code such as 5 falls through to UNKNOWN.
        int permissionCode = obj.optInt(COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE, PermissionType.UNKNOWN.code);

        // The name starts as UNKNOWN and changes only on a matching code, so valueOf always finds
        // a constant. Code 98, for example, resolves to OWNER_TRANSFER.
        String permissionName = "UNKNOWN";
        for (PermissionType p : PermissionType.values()) {
            if (p.code == permissionCode) {
                permissionName = p.name();
                break;
            }
        }
        this.permissionType = PermissionType.valueOf(permissionName);
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        // Each nullable Double is written as a presence byte: 0 for null, or 1 followed by the
        // value. lat null with lng 2.5 writes 0, then 1, 2.5. permissionType is not written.
        if (lat == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lat);
        }

        if (lng == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lng);
        }

        if (accuracy == null) dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accuracy);
        }

        dest.writeByte((byte) (isInsideBarriers ? 1 : 0));
    }

    /**
     * Reads the fields back in writeToParcel's order and uses each presence byte to decide whether
     * a double follows. permissionType is not read and stays null.
     */
    public LocationData(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        if (in.readByte() == 0) this.lat = null;
        else this.lat = in.readDouble();
        if (in.readByte() == 0) this.lng = null;
        else this.lng = in.readDouble();
        if (in.readByte() == 0) this.accuracy = null;
        else this.accuracy = in.readDouble();
        this.isInsideBarriers = in.readByte() != 0;
    }

    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel source) {
            return new LocationData(source);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
}
