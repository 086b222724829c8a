/*
 * Keeps the app's local SQLite data for devices, their network interfaces, locations, rooms,
 * triggers, per-location settings and stored card packets, using the Android database API.
 * getInstance hands out one shared instance, which reaches the database through a weakly held
 * helper. Every write first calls writableDatabase, which takes a permit from the semaphore on
 * MainApplication, and calls releasePermit in a finally block; reads use readableDatabase and take
 * no permit. Most saves upsert rows by trying an insert that fails on a constraint conflict and
 * then updating the row with the same key. The multi-row saves run inside one transaction, so a
 * batch either commits fully or rolls back when something throws out of it.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import app.data.PacketQueryResult;
import app.data.SettingValue;
import app.device.UnsupportedDevice;
import app.requests.CursorRowRecord;

import database.DatabaseHelper;
import database.MainApplication;

import util.BoolParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *
 * This class takes care of the local database. It's a singleton class
 *
 */
public final class DatabaseManager {
    /**
     * Monitor for getInstance, so the first creation happens only once.
     */
    public static final Object lock = new Object();
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    public static DatabaseManager instance;
    /**
     * Held weakly, so this manager does not by itself keep the helper reachable; both database
     * accessors fetch it again on every call.
     */
    public final WeakReference<DatabaseHelper> dbHelperRef;

    public DatabaseManager(Context context) {
        dbHelperRef = new WeakReference<>(DatabaseHelper.getInstance(context));
    }

    /**
     * Returns the singleton instance of this class
     * @param context - context to be used for accessing database
     * @return the singleton instance of this class
     */
    public static DatabaseManager getInstance(Context context) {
        // The null check and the creation run under lock, so threads racing on the first call all
        // get the same instance.
        synchronized(lock) {
            if(instance == null)
                instance = new DatabaseManager(context);
            return instance;
        }
    }

    /**
     * Returns the table name of the object class of this
     * @return the table name if there's a matching table name, otherwise null
     */
    public static String tableName() {
        // clazz is fixed to Device.class, so this chain returns "device"; updateByKit uses that
        // result as its table name.
        final Class<Device> clazz = Device.class;
        if(clazz.equals(PacketQueryResult.class))
            return "CARD_LIST";
        else if (clazz.equals(Device.class))
            return "device";
        else if (clazz.equals(Location.class))
            return "location";
        else
            return null;
    }

    /**
     * Saves the packet into the cardlist table
     * @param result - the packet to be saved
     */
    public final void saveCardPackets(PacketQueryResult result) {
        // All rows are built before the write permit is taken, so the permit is held only for the
        // inserts. Each packet becomes one row that shares the result's device uid and datetime;
        // three packets give three rows that differ only in the encoded packet.
        ArrayList<ContentValues> values = new ArrayList<>();
        for(byte[] packet:result.packets) {
            ContentValues value = new ContentValues();
            value.put("device_uid", result.deviceUid);
            value.put("packet", BoolParser.encode(packet));
            value.put("datetime", result.datetime);
            values.add(value);
        }
        try {
            SQLiteDatabase db = writableDatabase();
            // All inserts share one transaction, so either every packet row is committed or, if
            // something throws before setTransactionSuccessful, none is.
            db.beginTransaction();
            try {
            for(ContentValues value:values) {
                // insert reports a rejected row by returning -1 rather than throwing, so one
                // failed packet does not stop the others or roll back the batch.
                db.insert("CARD_LIST", null, value);
            }
            db.setTransactionSuccessful();
            } finally {
            // endTransaction is in a finally block, so an exception thrown between begin and
            // here still ends the transaction before the permit is released.
            db.endTransaction();
            }
        }
        catch (UnknownErrorException e) {
            // Only a failure to get the writable database lands here; the permit is still released
            // below.
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including when writableDatabase threw after it had already
            // acquired the permit.
            releasePermit();
        }
    }

    /**
     * Saves many objects into the local database based on the class of the objects in the collection
     * @param objects - the objects to be saved. This method only saves certain types of objects
     * @param deleteOthers - whether to delete unmatching objects
     */
    public final void saveAll(ArrayList<?> objects, boolean deleteOthers) {
        // An empty list writes nothing, so deleteOthers can never clear a table from an empty
        // list.
        if(objects.isEmpty())
            return;
        // The first element picks the branch. Later elements of other types are dropped by the
        // instanceof filters, and a list whose first element is none of the four handled types is
        // ignored.
        Object object = objects.get(0);
        if(object instanceof Device) { //devices
            ArrayList<Device> devices = new ArrayList<>();
            for(Object aObject : objects) {
                if (aObject instanceof Device) {
                    devices.add((Device)aObject);
                }
            }
            try {
                StringBuilder strBuilder = new StringBuilder();
                ArrayList<String> params = new ArrayList<>();
                SQLiteDatabase db = writableDatabase();
                db.beginTransaction();
                try {
                // Each uid is collected with one placeholder, so the delete below keeps exactly
                // the saved devices. The list is never empty here because the first element is a
                // Device.
                for (Device device : devices) {
                    params.add(device.uid);
                    strBuilder.append("?,");
                    //save
                    ContentValues values = device.toContentValues();
                    try {
                        // CONFLICT_FAIL makes the insert throw SQLiteConstraintException when a
                        // row with the same key exists. That device is then updated in place by
                        // uid, which keeps any columns that values does not contain.
                        db.insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_FAIL);
                    } catch(SQLiteConstraintException exception) {
                        db.update("device", values, "uid=?", new String[]{device.uid});
                    }
                    //save network parameters
                    if(device.networkParameters != null) {
                        //save
                        ContentValues[] valuesNP = device.networkParameters.toContentValues2(device.uid);
                        // Interface rows use CONFLICT_REPLACE, so a row that conflicts on a unique
                        // key is removed and rewritten from these values.
                        for (ContentValues valueNP : valuesNP)
                            db.insertWithOnConflict("network_parameters", null, valueNP, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                if(deleteOthers) {
                    //delete unmatch devices
                    String sql = strBuilder.substring(0, strBuilder.length() - 1);
                    // With devices A, B and C the builder holds "?,?,?,", which is trimmed to
                    // "?,?,?". Every device row whose uid is not A, B or C is deleted. This delete
                    // touches only the device table.
                    db.delete("device", "uid NOT IN (" + sql + ")", params.toArray(new String[0]));

                }
                // Marked successful only after every write, so an exception escaping the loop
                // rolls the whole batch back in endTransaction.
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
            catch (UnknownErrorException e) {
                e.printStackTrace();
            }
            finally {
                releasePermit();
            }
        }
        else if(object instanceof Location) { //locations
            ArrayList<Location> locations = new ArrayList<>();
            for(Object aObject : objects) {
                if (aObject instanceof Location) {
                    locations.add((Location)aObject);
                }
            }
            try {
                SQLiteDatabase db = writableDatabase();
                StringBuilder strBuilder = new StringBuilder();
                ArrayList<String> params = new ArrayList<>();
                db.beginTransaction();
                try {
                // Same upsert and pruning scheme as for devices, but keyed on loc_uid; locations
                // have no network rows.
                for(Location location:locations) {
                    params.add(location.uid);
                    strBuilder.append("?,");
                    //save
                    ContentValues values = location.toContentValues();
                    try {
                        db.insertWithOnConflict("location", null, values, SQLiteDatabase.CONFLICT_FAIL);
                    } catch(SQLiteConstraintException exception) {
                        db.update("location", values, "loc_uid=?", new String[]{location.uid});
                    }
                }
                if(deleteOthers) {
                    //delete unmatch locations
                    String sql = strBuilder.substring(0, strBuilder.length() - 1);
                    // Only the location table is touched by this delete.
                    db.delete("location", "loc_uid NOT IN (" + sql + ")", params.toArray(new String[0]));
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
            catch (UnknownErrorException e) {
                e.printStackTrace();
            }
            finally {
                releasePermit();
            }
        }
        else if(object instanceof Trigger) { //triggers
            ArrayList<Trigger> triggers = new ArrayList<>();
            for(Object aObject : objects) {
                if (aObject instanceof Trigger) {
                    triggers.add((Trigger)aObject);
                }
            }
            try {
                SQLiteDatabase db = writableDatabase();
                //delete unmatching triggers
                ArrayList<String> params = new ArrayList<>();
                StringBuilder strBuilder = new StringBuilder();
                db.beginTransaction();
                try {
                // Triggers follow the same scheme keyed on uid. The table name is double-quoted
                // because trigger is an SQLite keyword.
                for(Trigger aTrigger:triggers) {
                    params.add(aTrigger.uid);
                    strBuilder.append("?,");
                    //save
                    ContentValues values = aTrigger.toContentValues();
                    try {
                        db.insertWithOnConflict("\"trigger\"", null, values, SQLiteDatabase.CONFLICT_FAIL);
                    } catch(SQLiteConstraintException exception) {
                        db.update("\"trigger\"", values, "uid=?", new String[]{aTrigger.uid});
                    }
                }
                if(deleteOthers) {
                    String sql = strBuilder.substring(0, strBuilder.length() - 1);
                    db.delete("\"trigger\"", "uid NOT IN (" + sql + ")", params.toArray(new String[0]));
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
            catch (UnknownErrorException e) {
                e.printStackTrace();
            }
            finally {
                releasePermit();
            }
        }
        else if(object instanceof SettingValue) { //setting value
            ArrayList<SettingValue> settingValues = new ArrayList<>();
            for(Object aObject : objects) {
                if (aObject instanceof SettingValue) {
                    settingValues.add((SettingValue)aObject);
                }
            }
            try {
                SQLiteDatabase db = writableDatabase();
                db.beginTransaction();
                try {
                // Settings only update existing rows of current: a setting's value is the loc_uid
                // to match, and enabled becomes geofence_exited. A location with no row in current
                // gets none, and deleteOthers has no effect in this branch.
                for (SettingValue setting : settingValues) {
                    //save
                    ContentValues values = new ContentValues();
                    values.put("geofence_exited", setting.enabled);
                    db.update("current", values, "loc_uid=?", new String[]{setting.value});
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
            catch (UnknownErrorException e) {
                e.printStackTrace();
            }
            finally {
                releasePermit();
            }
        }
    }

    /**
     * The method used for saving location into the database (location table)
     * @param location - the data to be saved
     * @param deleteOthers - whether to delete unrelated room and device records
     */
    public final void saveLocation(Location location, boolean deleteOthers) {
        try {
            SQLiteDatabase db = writableDatabase();
            ContentValues values = location.toContentValues();
            db.beginTransaction();
            try {
            // A null or false defaultLocation leaves the flags of other locations alone.
            if(location.defaultLocation != null && location.defaultLocation) {
                //replace default location
                String sql = "UPDATE location SET default_location = CASE WHEN loc_uid=? THEN 1 ELSE 0 END";
                db.execSQL(sql, new String[]{location.uid});
            }
                //save
            try {
                // The location is upserted first, then its rooms and their devices, all in the
                // same transaction.
                db.insertWithOnConflict("location", null, values, SQLiteDatabase.CONFLICT_FAIL);
            } catch(SQLiteConstraintException exception) {
                db.update("location", values, "loc_uid=?", new String[]{location.uid});
            }
            //save rooms
            ArrayList<String> roomParams = new ArrayList<>();
            StringBuilder strBuilder = new StringBuilder();
            ArrayList<String> deviceParams = new ArrayList<>();
            StringBuilder strBuilderDevice = new StringBuilder();
            if(location.rooms != null) {
                for (Room room : location.rooms) {
                    roomParams.add(room.uid); //add room id to params
                    strBuilder.append("?,");
                    //save
                    ContentValues values2 = room.toContentValues();
                    try {
                        db.insertWithOnConflict("room", null, values2, SQLiteDatabase.CONFLICT_FAIL);
                    } catch(SQLiteConstraintException exception) {
                        db.update("room", values2, "uid=?", new String[]{room.uid});
                    }
                    //save devices
                    if(room.devices != null) {
                        // Devices are gathered from every room, so the pruning below keeps any
                        // device listed in any room of this location.
                        for (Device device : room.devices) {
                            deviceParams.add(device.uid);
                            strBuilderDevice.append("?,");
                            //save
                            ContentValues values3 = device.toContentValues();
                            try {
                                db.insertWithOnConflict("device", null, values3, SQLiteDatabase.CONFLICT_FAIL);
                            } catch(SQLiteConstraintException exception) {
                                db.update("device", values3, "uid=?", new String[]{device.uid});
                            }
                        }
                    }
                }
            }
            if(deleteOthers) {
                // An empty room list skips pruning, so a location sent without rooms keeps the
                // rooms it already has stored.
                if (!roomParams.isEmpty()) {
                    //delete unmatch rooms
                    String sqlSearch = strBuilder.substring(0, strBuilder.length() - 1);
                    // The location uid goes last to fill the trailing loc_uid placeholder. Rooms
                    // R1 and R2 give "uid NOT IN (?,?) AND loc_uid=?" bound to [R1, R2, locUid],
                    // so rooms of other locations are untouched.
                    roomParams.add(location.uid);
                    db.delete("room", "uid NOT IN (" + sqlSearch + ") AND loc_uid=?",
                            roomParams.toArray(new String[0]));
                }
                if (!deviceParams.isEmpty()) {
                    //delete unmatch devices
                    String sql = strBuilderDevice.substring(0, strBuilderDevice.length() - 1);
                    deviceParams.add(location.uid);
                    // Same as for rooms: devices of this location that were not seen in any of its
                    // rooms are removed.
                    db.delete("device", "uid NOT IN (" + sql + ") AND loc_uid=?", deviceParams.toArray(new String[0]));
                }
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }

    public final void saveTrigger(Trigger trigger) {
        try {
            SQLiteDatabase db = writableDatabase();
            // Writes only uid and, when set, executed. On an existing trigger the update leaves
            // every other column as it was. No transaction is used for this single row.
            ContentValues values = new ContentValues();
            values.put("uid", trigger.uid);
            if(trigger.executed != null)
                values.put("executed", trigger.executed);
            try {
                db.insertWithOnConflict("\"trigger\"", null, values, SQLiteDatabase.CONFLICT_FAIL);
            } catch(SQLiteConstraintException exception) {
                db.update("\"trigger\"", values, "uid=?", new String[]{trigger.uid});
            }
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }

    public final void saveDevice(Device device) {
        try {
            SQLiteDatabase db = writableDatabase();
            //save
            ContentValues values = device.toContentValues();
            // CONFLICT_REPLACE deletes a conflicting row and inserts these values, so columns
            // absent from toContentValues fall back to their defaults. The upserts in saveAll
            // instead keep such columns.
            db.insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            //save network parameters
            if(device.networkParameters != null) {
                ContentValues[] values2 = device.networkParameters.toContentValues2(device.uid);
                for(ContentValues value2 : values2)
                    db.insertWithOnConflict("network_parameters", null, value2, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }

    /**
     * Returns all locations from database matching the locationMatcher
     * @param objectMatch - used for comparing object and find matches. Use empty object to request all
     * @return the ArrayList of locations found (if any)
     */
    public final ArrayList<Location> getLocations(Location objectMatch) {
        Cursor cursor;
        String args = "";
        String[] selectionArgs = null;
        String limit = null;
        // A non-empty uid takes priority over every other field. Without one, defaultLocation is
        // checked before the protect features.
        if(objectMatch.uid == null || objectMatch.uid.isEmpty()) { //where statement for defaults
            if(objectMatch.defaultLocation != null && objectMatch.defaultLocation) {
                // Matches rows whose default_location is non-zero. The limit of 1 returns a single
                // default even if several rows carry the flag.
                args = "default_location";
                limit = "1";
            }
            else if(objectMatch.features != null) {
                // The subscription flag and protect-on-enter must both be true on the matcher to
                // filter by them; otherwise args keeps its initial value.
                if(objectMatch.features.hasProtectSubscription != null && objectMatch.features.hasProtectSubscription &&
                        objectMatch.isProtectOnEnter()) {
                    args = "has_protect_subscription AND protect_on_enter";
                }
            }
        }
        else {
            args = "loc_uid=?";
            selectionArgs = new String[]{objectMatch.uid};
        }
        SQLiteDatabase db = readableDatabase();
        // Rows are ordered by permission_type and then by name ignoring case. COLLATE NOCASE
        // applies only to name.
        cursor = db.query("location", null, args,
                selectionArgs, null, null, "permission_type,name COLLATE NOCASE ASC", limit);
        ArrayList<Location> locations = new ArrayList<>();
        while(cursor.moveToNext()) {
            // LocationCursor parses the row in its constructor, so it must be built before
            // moveToNext moves the cursor to the next row.
            LocationCursor location = new LocationCursor(cursor);
            locations.add(location);
        }
        cursor.close();
        return locations;
    }

    /**
     * Returns devices from database matching deviceMatcher
     * @param objectMatch - used for comparison
     * @return matching devices if any
     */
    public final ArrayList queryDevices(UnsupportedDevice objectMatch) {
        // Conditions are joined with AND, and a bluetooth id is matched together with any uid
        // condition; with no attribute set, nothing is matched and the list is empty.
        StringBuilder strBuilder = new StringBuilder("");
        ArrayList<String> fields = new ArrayList<>();
        if(objectMatch.uid != null) {
            strBuilder.append("uid=?");
            fields.add(objectMatch.uid);
        }
        if(objectMatch.getBluetoothId() != null) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("bluetooth_id=?");
            fields.add(objectMatch.getBluetoothId());
        }
        if(objectMatch.locUid != null && !objectMatch.locUid.isEmpty()) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("loc_uid=?");
            fields.add(objectMatch.locUid);
        }
        if(objectMatch.roomUid != null && !objectMatch.roomUid.isEmpty()) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("room_uid=?");
            fields.add(objectMatch.roomUid);
        }
        if(objectMatch.type != null) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("type=?");
            // The type is matched by its numeric code as text. A code of 4 is bound as "4".
            fields.add(String.valueOf(objectMatch.type.code));
        }
        // Any non-null networkParameters adds a filter on connection_status equal to its connected
        // value as text.
        if(objectMatch.networkParameters != null) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("connection_status=?");
            fields.add(String.valueOf(objectMatch.networkParameters.connected));
        }
        if(objectMatch.kitUid != null) {
            if(!strBuilder.toString().isEmpty())
                strBuilder.append(" AND ");
            strBuilder.append("kit_uid=?");
            fields.add(objectMatch.kitUid);
        }
        if(fields.isEmpty())
            return new ArrayList<>();
        String str = strBuilder.toString();
        SQLiteDatabase db = readableDatabase();
        Cursor cursor = db.query("device", null, str,
                fields.toArray(new String[0]), null, null, "kit_uid");
        ArrayList devices = new ArrayList<>();
        while(cursor.moveToNext()) {
            try {
                // A row whose type cannot be parsed throws DeviceTypeNotSupportedException and is
                // skipped, so the list can be shorter than the number of matching rows.
                final Device prod = Device.parseCursor(cursor);
                if(prod.networkParameters != null)
                    loadNetworkParameters(prod.uid, prod.networkParameters);
                devices.add(prod);
            }
            catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return devices;
    }

    /**
     * Returns the devices matching any of the given matchers, together with their room names
     * @param matchers - devices used for comparison
     * @return matching devices if any
     */
    public final ArrayList<Device> getDevices(Device[] matchers) {
        // No matchers means no query and an empty list.
        if(matchers.length == 0)
            return new ArrayList<>();
        StringBuilder strBuilder = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        for(Device matcher : matchers) {
            StringBuilder condition = new StringBuilder();
            // type takes precedence: originalType is used only when type is null.
            if(matcher.type != null) {
                condition = new StringBuilder("d.type=?");
                params.add(String.valueOf(matcher.type.code));
            }
            else if(matcher.originalType != null) {
                if(condition.length() > 0)
                    condition.append(" AND ");
                condition = new StringBuilder("d.original_type=?");
                params.add(String.valueOf(matcher.originalType.code));
            }
            if(matcher.locUid != null && !matcher.locUid.isEmpty()) {
                if(condition.length() > 0)
                    condition.append(" AND ");
                condition.append("d.loc_uid=?");
                params.add(matcher.locUid);
            }
            if(matcher.roomUid != null && !matcher.roomUid.isEmpty()) {
                if(condition.length() > 0)
                    condition.append(" AND ");
                condition.append("d.room_uid=?");
                params.add(matcher.roomUid);
            }
            if(matcher.remote != null) {
                if(condition.length() > 0)
                    condition.append(" AND ");
                condition.append("d.remote=?");
                // remote is stored as 1 or 0, so true binds "1".
                params.add(String.valueOf(matcher.remote ? 1 : 0));
            }
            // Each matcher adds one parenthesised group joined by OR; a matcher with no fields
            // yields "(0)", which matches no device.
            if(condition.length() == 0)
                condition.append("0");
            if(strBuilder.length() != 0)
                strBuilder.append(" OR ");
            strBuilder.append("(");
            strBuilder.append(condition);
            strBuilder.append(")");
        }
        SQLiteDatabase db = readableDatabase();
        // Matchers {type code 3, locUid L} and {remote true} give "(d.type=? AND d.loc_uid=?) OR
        // (d.remote=?)" bound to ["3", "L", "1"]. Parameters are added in the same order as their
        // placeholders. The LEFT JOIN keeps devices with no matching room, giving them a null
        // room_name, and a room matches only within the device's own location. Results are ordered
        // by kit_uid and then desc, ignoring case.
        Cursor cursor = db.rawQuery("SELECT d.*,r.name as room_name FROM device AS d LEFT JOIN room AS r ON d.room_uid=r.uid AND d.loc_uid=r.loc_uid WHERE "
                + strBuilder + " ORDER BY kit_uid,desc COLLATE NOCASE ASC", params.toArray(new String[0]));
        ArrayList<Device> devices = new ArrayList<>();
        while(cursor.moveToNext()) {
            try {
                final Device prod = Device.parseCursor(cursor);
                if(prod.networkParameters != null)
                    loadNetworkParameters(prod.uid, prod.networkParameters);
                devices.add(prod);
            }
            catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return devices;
    }

    public final void loadNetworkParameters(String deviceUid, Device.NetworkParameters networkParameters) {
        // Reads every interface row stored for the device and replaces
        // networkParameters.interfaces with them; the passed object is changed in place.
        SQLiteDatabase db = readableDatabase();
        Cursor cur = db.query("network_parameters", null, "uid=?", new String[]{deviceUid}, null, null, null);
        ArrayList<Device.NetworkParameters.InterfaceConfig> interfaceConfigs = new ArrayList<>();
        while(cur.moveToNext()) {
            int index = cur.getColumnIndex("network_type");
            // Rows without a network_type column are skipped.
            if(index < 0)
                continue;
            String networkType = cur.getString(index);
            index = cur.getColumnIndex("active");
            // active is true only for a stored 1; a missing column or any other value gives false.
            boolean active = index >= 0 && cur.getInt(index) == 1;
            index = cur.getColumnIndex("ssid");
            String ssid = index >= 0 ? cur.getString(index) : null;

            // The type text maps without regard to case: ETH to 2, WLAN to 3, and anything else,
            // null included, to 1.
            Device.NetworkParameters.InterfaceConfig interfaceConfig = new Device.NetworkParameters.InterfaceConfig("ETH".equalsIgnoreCase(networkType) ?
                    2 :
                    "WLAN".equalsIgnoreCase(networkType) ?
                            3 :
                            1);
            interfaceConfig.active = active;
            interfaceConfig.ssid = ssid;
            interfaceConfigs.add(interfaceConfig);
        }
        cur.close();
        // With no usable rows, the existing interfaces array is left as it was instead of being
        // emptied.
        if(interfaceConfigs.isEmpty())
            return;
        networkParameters.interfaces = interfaceConfigs.toArray(new Device.NetworkParameters.InterfaceConfig[0]);
    }

    /**
     * Thrown only by writableDatabase, wrapping the exception that stopped it. Callers in this
     * class catch it, print it and skip their write.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {}

        public UnknownErrorException(Exception e) {
            super(e);
        }
    }

    public final SQLiteDatabase readableDatabase() {
        // Reads take no semaphore permit, so they can run while a write holds one.
        return dbHelperRef.get().getReadableDatabase();
    }

    /**
     * A method to release the semaphore in MainApplication
     */
    public static void releasePermit() {
        // Releases only when no permit is free. A call made after writableDatabase failed before
        // acquiring, while a permit is still free, therefore does not add an extra permit.
        if(MainApplication.lock.availablePermits() == 0)
            MainApplication.lock.release();
    }

    /**
     * Used for writing in to the database
     * This method uses a semaphore for getting access to write to the database (just once app-wide)
     * @return writable database if possible
     */
    public final SQLiteDatabase writableDatabase() throws UnknownErrorException {
        try {
            // Blocks until a permit is free. Every caller pairs this with releasePermit in a
            // finally block, which also covers the case where this method throws after the acquire
            // succeeded.
            MainApplication.lock.acquire();
            return dbHelperRef.get().getWritableDatabase();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an interrupted wait or a cleared helper reference, is
            // rethrown as UnknownErrorException.
            throw new UnknownErrorException(e);
        }
    }

    public final void deleteCardPackets(PacketQueryResult requestObject) {
        try {
            SQLiteDatabase db = writableDatabase();
            // Removes every stored packet row for the device, without a transaction.
            db.delete("CARD_LIST", "device_uid=?", new String[]{requestObject.deviceUid});
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }

    public final CursorRowRecord loadCardList(PacketQueryResult requestObject) {
        SQLiteDatabase db = readableDatabase();
        // Reads all packet rows for the device. The cursor is closed as soon as the record is
        // built, so CursorRowRecord cannot read from it afterwards.
        Cursor cursor = db.query("CARD_LIST", null, "device_uid=?",
                new String[]{requestObject.deviceUid}, null, null, null);
        CursorRowRecord model = new CursorRowRecord(cursor);
        cursor.close();
        return model;
    }

    /**
     * Writes the given columns into the rows of the devices with the given uids (one uid a
     * placeholder).
     */
    public final void updateDevices(ContentValues cv, String[] uids) {
        // Null or empty uids return before a permit is taken, so an empty IN list is never built.
        if (uids == null || uids.length == 0)
            return;
        StringBuilder where = new StringBuilder("uid IN (");
        // Three uids give "uid IN (?,?,?)", with one placeholder per uid bound in order.
        for (int i = 0; i < uids.length; i++)
            where.append(i == 0 ? "?" : ",?");
        where.append(")");
        try {
            SQLiteDatabase db = writableDatabase();
            db.update("device", cv, where.toString(), uids);
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }

    public final void updateByKit(ContentValues cv, String[] args) {
        // args must hold the kit uid first and then the uid to exclude, matching the two
        // placeholders. Every other row of that kit gets the values in cv.
        String tableName = tableName();
        if(tableName == null)
            return;
        try {
            SQLiteDatabase db = writableDatabase();
            db.update(tableName, cv, "kit_uid=? AND uid!=?", args);
        }
        catch (UnknownErrorException e) {
            e.printStackTrace();
        }
        finally {
            releasePermit();
        }
    }
}
