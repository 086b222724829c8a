/*
 * Holds one beacon's record and moves it between the forms the library uses: a JSON object, a
 * database cursor row, an Android Parcel and a Bluetooth LE scan filter. The three parse methods
 * fill the string fields from their source, and toJSONObject and writeToParcel write them back
 * out. writeToParcel, parse(Parcel) and the Parcel constructor must handle the twelve strings in
 * one shared order. getScanFilter combines getAddress with the uuid, major and minor hex strings
 * to build a filter that matches this beacon's advertisement.
 */
package com.sylemex.everoulibrary.model;

import android.bluetooth.le.ScanFilter;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import util.BoolParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconDevice implements BaseColumns, Parcelable {

    // DB COL NAMES
    public final static String COLUMN_DEVICE_UID = "uid";
    public final static String COLUMN_DEVICE_DESC = "desc";
    public final static String COLUMN_DEVICE_LOC_UID = "loc_uid";
    public final static String COLUMN_DEVICE_ROOM_UID = "room_uid";

    /**
     * bluetooth_id, origin, origin_key and random are read by both parsers but are not written by
     * toJSONObject.
     */
    public final static String COLUMN_DEVICE_BLUETOOTH_ID = "bluetooth_id";
    public final static String COLUMN_DEVICE_BLUETOOTH_ORIGIN = "origin";
    public final static String COLUMN_DEVICE_BLUETOOTH_KEY = "origin_key";
    public final static String COLUMN_DEVICE_RANDOM = "random";

    public final static String COLUMN_DEVICE_UUID = "uuid";
    public final static String COLUMN_DEVICE_MAJOR = "major";
    public final static String COLUMN_DEVICE_MINOR = "minor";
    public final static String COLUMN_DEVICE_EXTERNAL_UID = "external_uid";

    public String uid;
    public String desc;
    public String locUid;
    public String roomUid;
    public String bluetoothId;
    public String origin;
    public String bluetoothKey;
    protected String random;
    /**
     * uuid, major and minor are the hex strings that getScanFilter turns into bytes. The mask
     * there expects 16, 2 and 2 bytes.
     */
    protected String uuid;
    protected String major;
    protected String minor;
    protected String externalUid;

    /**
     * Returns true when this beacon has both a key and an origin, and the given beacon differs in
     * bluetooth id, origin or key. For example, the same id and origin with key "k2" against "k1"
     * gives true, and all three equal gives false. On this path the given beacon and its three
     * fields are dereferenced, so they must be non-null.
     */
    public boolean compareKeys(BeaconDevice comparingBeacon) {
        if (bluetoothKey != null && origin != null) {
            return !comparingBeacon.bluetoothId.equals(bluetoothId) || !comparingBeacon.origin.equals(origin) || !comparingBeacon.bluetoothKey.equals(bluetoothKey);
        } else {
            return false;
            //If there's no bluetoothkey or origin we don't need to set bluetoothkey or origin.
            //Thus we don't need to compare to the given beacon.
            //Return false to indicate that the beacon doesn't need a key change etc.
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        //Convert the bluetooth id to a hardware address.
        if (bluetoothId != null && bluetoothId.length() == 8) {
            // The 8 characters become the last four octets behind a fixed 00:05 prefix, and the
            // whole string is upper-cased, so "a1b2c3d4" gives "00:05:A1:B2:C3:D4".
            return String.format(
                    "00:05:%s:%s:%s:%s",
                    bluetoothId.substring(0, 2),
                    bluetoothId.substring(2, 4),
                    bluetoothId.substring(4, 6),
                    bluetoothId.substring(6, 8)
            ).toUpperCase();
        }
        // A null id, or any length other than 8, yields null.
        return null;
    }

    public String getBluetoothId() {
        return bluetoothId;
    }

    /**
     * Builds a filter on the address from getAddress and on manufacturer data for company 76. The
     * payload is two prefix bytes, then uuid, major and minor, then one trailing zero byte.
     */
    public ScanFilter getScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceAddress(getAddress());
        try {
            byte[] iBeaconPrefix = {(byte) 0x00, (byte) 0x00};
            byte[] majorValue = BoolParser.hexToBytes(major);
            byte[] minorValue = BoolParser.hexToBytes(minor);
            // Dashes are stripped first, so a 36-character UUID text leaves 32 hex digits.
            byte[] uuidValue = BoolParser.hexToBytes(uuid.replace("-", ""));
            byte[] empty = {0};

            byte[] beaconData;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(iBeaconPrefix);
            //Data
            byteArrayOutputStream.write(uuidValue);
            byteArrayOutputStream.write(majorValue);
            byteArrayOutputStream.write(minorValue);
            byteArrayOutputStream.write(empty);
            // With 16-, 2- and 2-byte values, the array is 2+16+2+2+1 = 23 bytes, the length of
            // the 23-byte mask below. Android's setManufacturerData throws
            // IllegalArgumentException when data and mask lengths differ, and the catch below does
            // not handle that.
            beaconData = byteArrayOutputStream.toByteArray();

            //Apple is 76
            //Mask skips the prefix and the trailing byte
            builder.setManufacturerData(76, beaconData,
                    new byte[]{0, 0,
                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                            0});
        } catch (IOException e) {
            // OutputStream declares IOException on write(byte[]), which is why this catch is
            // needed. If it fires, the filter is still built, with only the address set.
            e.printStackTrace();
        }
        return builder.build();
    }

    /**
     * Reads the fields in writeToParcel's order, and the Parcel constructor repeats the same
     * sequence. A new field must be added at the same position in all three, or every later field
     * is read into the wrong place.
     */
    public void parse(Parcel parcel) {
        uid = parcel.readString();
        locUid = parcel.readString();
        roomUid = parcel.readString();
        desc = parcel.readString();
        bluetoothId = parcel.readString();
        origin = parcel.readString();
        bluetoothKey = parcel.readString();
        random = parcel.readString();
        uuid = parcel.readString();
        major = parcel.readString();
        minor = parcel.readString();
        externalUid = parcel.readString();
    }

    public String getBluetoothKey() {
        return bluetoothKey;
    }

    public String getOrigin() {
        return origin;
    }

    public String getRandom() {
        return random;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getExternalUid() {
        return externalUid;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    public void setBluetoothKey(String bluetoothKey) {
        this.bluetoothKey = bluetoothKey;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * Writes eight of the fields; bluetoothId, origin, bluetoothKey and random are not included.
     * org.json drops a key whose value is null, so unset fields are missing from the result rather
     * than null.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(COLUMN_DEVICE_UID, uid);
            object.put(COLUMN_DEVICE_LOC_UID, locUid);
            object.put(COLUMN_DEVICE_ROOM_UID, roomUid);
            object.put(COLUMN_DEVICE_DESC, desc);

            object.put(COLUMN_DEVICE_UUID, uuid);
            object.put(COLUMN_DEVICE_MAJOR, major);
            object.put(COLUMN_DEVICE_MINOR, minor);
            object.put(COLUMN_DEVICE_EXTERNAL_UID, externalUid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return "{\n" +
                " uid: " + uid + "\n" +
                " desc: " + desc + "\n" +
                " locUid: " + locUid + "\n" +
                " roomUid: " + roomUid + "\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that parse(Parcel) and the Parcel constructor read back.
        dest.writeString(uid);
        dest.writeString(locUid);
        dest.writeString(roomUid);
        dest.writeString(desc);
        dest.writeString(bluetoothId);
        dest.writeString(origin);
        dest.writeString(bluetoothKey);
        dest.writeString(random);
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(externalUid);
    }

    public BeaconDevice() {
    }

    public BeaconDevice(Parcel in) {
        this.uid = in.readString();
        this.locUid = in.readString();
        this.roomUid = in.readString();
        this.desc = in.readString();
        this.bluetoothId = in.readString();
        this.origin = in.readString();
        this.bluetoothKey = in.readString();
        this.random = in.readString();
        this.uuid = in.readString();
        this.major = in.readString();
        this.minor = in.readString();
        this.externalUid = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild BeaconDevice objects and arrays from a
     * parcel.
     */
    public static final Creator<BeaconDevice> CREATOR = new Creator<BeaconDevice>() {
        @Override
        public BeaconDevice createFromParcel(Parcel source) {
            return new BeaconDevice(source);
        }

        @Override
        public BeaconDevice[] newArray(int size) {
            return new BeaconDevice[size];
        }
    };

    /**
     * Returns true only when the uid key can be read; the other fields are filled either way.
     * optString gives an empty string for a missing key, so none of those fields keeps an earlier
     * value.
     */
    public boolean parse(JSONObject obj) {
        boolean ret = false;
        try {
            this.uid = obj.getString(COLUMN_DEVICE_UID);
            ret = true;
        } catch (JSONException e) {
        }

        this.locUid = obj.optString(COLUMN_DEVICE_LOC_UID);
        this.roomUid = obj.optString(COLUMN_DEVICE_ROOM_UID);
        this.desc = obj.optString(COLUMN_DEVICE_DESC);
        this.bluetoothId = obj.optString(COLUMN_DEVICE_BLUETOOTH_ID);
        this.origin = obj.optString(COLUMN_DEVICE_BLUETOOTH_ORIGIN);
        this.bluetoothKey = obj.optString(COLUMN_DEVICE_BLUETOOTH_KEY);
        this.random = obj.optString(COLUMN_DEVICE_RANDOM);
        this.uuid = obj.optString(COLUMN_DEVICE_UUID);

        // A beacon_ prefixed key wins over the plain key when both are present, so
        // {"uuid":"A","beacon_uuid":"B"} leaves uuid as "B". The same rule applies to major and
        // minor below.
        if (obj.has("beacon_uuid")) {
            this.uuid = obj.optString("beacon_uuid");
        }

        this.major = obj.optString(COLUMN_DEVICE_MAJOR);
        if (obj.has("beacon_major")) {
            this.major = obj.optString("beacon_major");
        }

        this.minor = obj.optString(COLUMN_DEVICE_MINOR);
        if (obj.has("beacon_minor")) {
            this.minor = obj.optString("beacon_minor");
        }

        this.externalUid = obj.optString(COLUMN_DEVICE_EXTERNAL_UID);

        return ret;
    }

    /**
     * Sets only the fields whose column names match the constants and ignores other columns. A
     * column holding SQL NULL is skipped, so its field keeps whatever value it had before the
     * call.
     */
    public void parse(Cursor c) {
        for (String cn : c.getColumnNames()) {
            int index = c.getColumnIndex(cn);
            if (index >= 0) {
                if (!c.isNull(index)) {
                    if (COLUMN_DEVICE_UID.equals(cn)) {
                        this.uid = c.getString(index);
                    } else if (COLUMN_DEVICE_DESC.equals(cn)) {
                        this.desc = c.getString(index);
                    } else if (COLUMN_DEVICE_LOC_UID.equals(cn)) {
                        this.locUid = c.getString(index);
                    } else if (COLUMN_DEVICE_ROOM_UID.equals(cn)) {
                        this.roomUid = c.getString(index);
                    } else if (COLUMN_DEVICE_BLUETOOTH_ID.equals(cn)) {
                        this.bluetoothId = c.getString(index);
                    } else if (COLUMN_DEVICE_BLUETOOTH_ORIGIN.equals(cn)) {
                        this.origin = c.getString(index);
                    } else if (COLUMN_DEVICE_BLUETOOTH_KEY.equals(cn)) {
                        this.bluetoothKey = c.getString(index);
                    } else if (COLUMN_DEVICE_RANDOM.equals(cn)) {
                        this.random = c.getString(index);
                    } else if (COLUMN_DEVICE_UUID.equals(cn)) {
                        this.uuid = c.getString(index);
                    } else if (COLUMN_DEVICE_MAJOR.equals(cn)) {
                        this.major = c.getString(index);
                    } else if (COLUMN_DEVICE_MINOR.equals(cn)) {
                        this.minor = c.getString(index);
                    } else if (COLUMN_DEVICE_EXTERNAL_UID.equals(cn)) {
                        this.externalUid = c.getString(index);
                    }
                }
            }
        }
    }
}
