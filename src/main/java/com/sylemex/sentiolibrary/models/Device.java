/*
 * Holds one device's state and converts it between three forms: a row of the device table, the
 * API's JSON object, and a Parcel that carries that JSON text. The static readers (parseCursor,
 * parseJSON, parseArray, queryDevices) read the numeric type codes, let createFromType choose the
 * concrete kind, then fill its fields with readFromCursor or parse. toContentValues and
 * toJSONObject write the fields back with the column names as keys. Each write this class makes to
 * the database holds MainApplication.lock, acquired first and released in finally. Actions go over
 * Volley or the shared Bluetooth connection; the blocking ones start their work while holding a
 * small array's monitor (or a Semaphore) and wait at most 30 seconds for a listener to set a
 * sentinel value.
 */
package com.sylemex.sentiolibrary.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.zalnovel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import api.ApiRequest;
import api.ResultHandler;
import app.bluetooth.BluetoothApi;
import app.bluetooth.scan.BluetoothHelpers;
import app.data.BleDevice;
import app.data.SensorReading;
import app.requests.BluetoothSingleton;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import app.device.BrainDevice;
import app.device.DoublePlugDevice;
import app.device.RollerDoublePlugDevice;
import app.device.DoubleSwitchLightingDevice;
import app.device.DoubleSwitcher;
import app.device.DoubleSwitcherDevice;
import app.device.EasyAccessContactDevice;
import app.device.EasyAccessContactNfcDevice;
import app.device.EasyAccessContactNfcWifiDevice;
import app.device.EasyAccessDevice;
import app.device.EasyHubDevice;
import app.device.EasyParkingBeaconDevice;
import app.device.EasyParkingDevice;
import app.device.EasyParkingWifiDevice;
import app.device.Efr32LightDevice;
import app.device.ElevatorDevice;
import app.device.FloodDevice;
import app.device.GarageDoorEfr32Device;
import app.device.LightingDevice;
import app.device.LockDevice;
import app.device.MovementDevice;
import app.device.MovementSafeAccessDevice;
import app.device.MovementSafeCookingDevice;
import app.device.MultiLightDevice;
import app.device.MultiLightLightingDevice;
import app.device.NfcBarrierDevice;
import app.device.Plug30Device;
import app.device.PlugDevice;
import app.device.PlugFloodDevice;
import app.device.PlugSecurityDevice;
import app.device.RollerDevice;
import app.device.SecurityDevice;
import app.device.SwitcherDevice;
import app.device.TemperatureDevice;
import app.device.ThermometerDevice;
import app.device.UnsupportedDevice;
import app.firmware.DeviceProfile;
import com.sylemex.sentiolibrary.models.devices.EFR32CheckeaWifi;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import database.DatabaseHelper;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import device.ui.StatisticHolder;
import util.HeaderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every device kind: a row of the "device" table (DatabaseHelper), the device object the
 * API sends, the capability levels of DeviceInfo (NOT_SUPPORTED unless a kind says otherwise) and
 * the actions and requests shared by all kinds.
 */
public abstract class Device extends BeaconDevice implements DeviceInfo, Parcelable {

    public static final String BROADCAST_DEVICE_CLICKED = "Device.BROADCAST_DEVICE_CLICKED";
    /** Local broadcast carrying the steps of a kit validation (extra "message"). */
    public static final String BROADCAST_DIALOG_UPDATE = "Device.BROADCAST_DIALOG_UPDATE";
    /**
     * cacheSync sends this locally after the row is written, with the extras uid and change 0;
     * receivers must register this exact action text.
     */
    public static final String BROADCAST_CHANGE_VERIFIED = "com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED";

    /** Communication methods answered by getCommunicationMethod. */
    public static final int COMMUNICATION_NONE = 0;
    public static final int COMMUNICATION_API = 1;
    /**
     * getCommunicationMethod only ever stores 1 or 2; 0 remains only as the starting value of
     * communicationMethod or as a value read from a row or the API.
     */
    public static final int COMMUNICATION_BLUETOOTH = 2;

    /** Types a new device can be set up as, in the order the setup screens offer them. */
    public static final DeviceType[] DEVICE_ORIGINAL_TYPES = new DeviceType[]{
            DeviceType.SWITCHER, DeviceType.DOUBLE_SWITCHER, DeviceType.MULTI_LIGHT, DeviceType.PLUG,
            DeviceType.DOUBLE_PLUG, DeviceType.PLUG_30, DeviceType.LOCK, DeviceType.GOWAY_LOCK,
            DeviceType.FLOOD, DeviceType.SECURITY, DeviceType.MOVEMENT, DeviceType.ACTIVE_BRAIN,
            DeviceType.EFR32_EASY_ACCESS_CONTACT, DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC,
            DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI, DeviceType.EFR32_EASY_PARKING,
            DeviceType.EFR32_EASY_PARKING_WIFI, DeviceType.EFR32_EASY_PARKING_BARRIERS,
            DeviceType.EFR32_BARRIERS_NFC, DeviceType.EFR32_EASY_BEACON, DeviceType.EFR32_EASY_INTEGRATION,
            DeviceType.EFR32_LIGHT, DeviceType.EFR32_ELEVATOR, DeviceType.EFR32_CHECKEA,
            DeviceType.EFR32_CHECKEA_WIFI
    };

    // Identity and placement (uid, desc, locUid, roomUid, bluetooth id/key/origin come from BeaconDevice)
    public DeviceType type;
    /**
     * Type the hardware was built as. createFromType uses it to choose the kind for LIGHTING,
     * ROLLER, PLUG_FLOOD, TIMER and STANDBY, and falls back to type when it is null.
     * resolveCommunicationMethod finds brains and hubs by this column, not by type.
     */
    public DeviceType originalType;
    /**
     * Uid of the device heading this one's kit. parse(JSON) sets it to the device's own uid when
     * it is missing, and getParent and both getChildren methods treat a kit uid equal to uid as a
     * head with no parent.
     */
    public String kitUid;
    public int multiIndex;
    /**
     * checkActionCanBeExecuted refuses every action while this is true; it is stored as the text
     * "true" or "false" and read back through parseBool.
     */
    public boolean isUndefined;
    public boolean isValidation;
    /**
     * Stored as "true"/"false" text, like isUndefined and isFlashing, rather than as 1/0.
     */
    public boolean isLocal;
    /**
     * Not a device column. queryDevices fills it from the room_name alias of its room join and
     * parse from a room_name key; toContentValues leaves it out, so it is never stored.
     */
    public String roomName;

    // State
    public int status;
    public String lastChange;
    public String lastActivity;
    public String lastConsumptionChange;
    /**
     * readFromCursor reads a stored text "null" back as Java null, so both forms mean unchecked.
     */
    public String checked;
    /**
     * lostSignal measures the device's age from this UTC time, falling back to lastActivity when
     * it is null.
     */
    public String checkedDatetime;
    /**
     * NaN means unknown. toContentValues stores it as NULL, toJSONObject leaves the key as JSON
     * NULL, hasLowBattery answers false, and readBattery replaces it with the level read over
     * Bluetooth.
     */
    public double battery = Double.NaN;
    public Double temperature;
    public Double humidity;
    public Double powerConsumption;
    /**
     * Nullable; parse fills it through optInteger, so a JSON true becomes 1 and a JSON null clears
     * it.
     */
    public Integer timer;
    public Boolean remote;
    /**
     * Overwritten on every getCommunicationMethod call, and also read from and written to the row
     * and JSON, so a cached device carries the method last resolved.
     */
    public int communicationMethod = COMMUNICATION_NONE;
    public int muted;
    public boolean isFlashing;

    // Firmware
    public String version;
    public String versionCentral;
    public String versionWifi;
    public String versionBle;
    public String updateVersion;
    /**
     * Only parse(JSON) sets it, by ordinal. No device column holds it, so a device read from the
     * database has NONE, while toJSONObject carries it through a Parcel.
     */
    public UpdateStatus updateStatus = UpdateStatus.NONE;
    /**
     * Like updateStatus: set from JSON, not stored in the row, carried by toJSONObject.
     */
    public int updatePercent;

    // Settings
    public ButtonType buttonType = ButtonType.UNKNOWN;
    /**
     * A code outside 0 to 3 reads as ENTRY through AccessType.nameForCode.
     */
    public AccessType accessType;
    public Boolean accessTypeAskAlways;
    /**
     * toContentValues writes 0 for null, so a null level comes back from the database as 0.
     */
    public Integer accessLevel;
    /**
     * toContentValues writes each of the four access modes as 0 (NONE) when null, so they come
     * back from the database as NONE rather than null.
     */
    public AccessMode accessEntryWalk;
    public AccessMode accessExitWalk;
    public AccessMode accessEntryVehicle;
    public AccessMode accessExitVehicle;
    public Integer accessUsageCount;
    /**
     * A primitive, so it is always written, as 1 or 0.
     */
    public boolean accessUsageNotification;
    public boolean alwaysAllowOfflineAction;
    /**
     * Kept as text in the row (String.valueOf) and read back through parseInteger, so "2.0" gives
     * 2 and "true" gives 1. lockPower, speed and lockMode are stored the same way.
     */
    public Integer opening;
    public Integer lockPower;
    public Integer speed;
    public Integer lockMode;
    /**
     * The row is read with getDouble and cast to int, so a stored 12.8 comes back as 12.
     * setTxPower writes it only after a successful Bluetooth write.
     */
    public Integer txpower;
    /**
     * setTxPower sets 1 with the extender antenna and 0 without.
     */
    public Integer extender;
    /**
     * Starts false rather than null, so the row of a new device gets "false" in beacon.
     */
    public Boolean beacon = false;
    public Boolean notification;
    public String climate;
    public Boolean thermostatEnabled;
    public Boolean thermostatAutomatic;
    public Integer thermostatMode;
    public Double temperatureHome;
    public Double temperatureAway;
    public Double temperatureFreeze;
    public Double temperatureSleep;
    public Double temperatureManual;
    public String lastManualTemperatureChange;
    public Boolean siren;
    public Integer sirenSecondsActive;
    public Boolean motion;
    public Integer motionSensibility;
    /**
     * A double, unlike motionSensibility, which is an int read from a different key.
     */
    public Double sensibility;
    public Integer audioGain;
    public Integer audioVolume;
    public String lastPicture;
    public String lastPictureDatetime;
    public Integer streamMinutes;
    public Integer videoRecordSeconds;
    public Integer videoRecordingsRemaining;
    public Double streamMinutesRemaining;
    public Integer videoViewsRemaining;
    public VideoResolution videoResolution;
    public String bleInhibitionUid;
    /**
     * -1 until a row or the API gives a value; it is written to the row as is.
     */
    public Integer timezoneSeconds = -1;
    public Boolean disableControlAccess;
    /**
     * Stored as 1/0 and read back with getInt != 0, while parse accepts true, a nonzero number or
     * the text "true".
     */
    public Boolean activateMovementBrains;
    public Boolean isMainLocConsumption;
    public String wlanSSID;
    public Boolean calibrated;
    public String publicIp;
    public Boolean isTesting;
    public String installationNotes;
    public Boolean isBarrier;
    /**
     * updateNfcList sets this true after the card list is written. It is stored as 0 when null, so
     * it comes back from the database as false, never null.
     */
    public Boolean synchronizedNFCCards;
    public Boolean isIrEnabled;
    public Integer knockTimeout;
    public Boolean restrictExit;
    public Boolean alarm;
    public Boolean buzzer;
    public Boolean openSpeedBrake;
    /**
     * Null until a row or JSON carries connection_status, routing or network_parameters, or
     * loadNetworkParameters finds interface rows. resolveCommunicationMethod reads null as not
     * connected, and toContentValues then omits routing and connection_status.
     */
    public NetworkParameters networkParameters;
    /** Bluetooth service a background connection to this device goes through (BeaconManager). */
    public BluetoothApi mBluetoothLeService;

    // Filled by the screens, never stored
    public Device[] children;
    /**
     * These screen fields, along with children, are neither in the row nor in toJSONObject, so
     * they are lost when a device goes through a Parcel.
     */
    public Trigger[] triggers;
    public SensorReading[] history;
    public Bitmap thumbnail;
    public String statusDescription;
    public int iconResource;

    /**
     * The kind is chosen by createFromType, which sets type and originalType only after this
     * constructor has run.
     */
    public Device() {
    }

    /* ************************************************************************************
     * Types
     */

    /**
     * Device types. The position of each constant is what the switch tables of the screens and
     * managers read (ordinal()), so constants must keep their places; positions no code names are
     * held by the UNNAMED_n constants. The API and the database carry the numeric code.
     */
    public enum DeviceType {
        /**
         * Fallback of nameForCode: any code the enum lacks becomes NO_DEVICE, and createFromType
         * has no case for it, so such a device is built as an UnsupportedDevice.
         */
        NO_DEVICE(0),
        CONTROL_ACCESS(1),
        SWITCHER(2),
        DOUBLE_SWITCHER(3),
        LOCK(4),
        LIGHTING(5),
        TIMER(6),
        UNNAMED_7(7),
        UNNAMED_8(8),
        CLIMATE(9),
        PLUG_SECURITY(10),
        THERMOSTAT(11),
        PLUG(12),
        UNNAMED_13(13),
        UNNAMED_14(14),
        ROLLER(15),
        ACCESS_DOOR(16),
        ACTIVE_BRAIN(17),
        UNNAMED_18(18),
        DOUBLE_PLUG(19),
        UNNAMED_20(20),
        STANDBY(21),
        FLOOD(22),
        UNNAMED_23(23),
        PLUG_30(24),
        UNNAMED_25(25),
        MULTI_LIGHT(26),
        UNNAMED_27(27),
        PLUG_30_SECURITY(28),
        SECURITY(29),
        UNNAMED_30(30),
        UNNAMED_31(31),
        UNNAMED_32(32),
        UNNAMED_33(33),
        UNNAMED_34(34),
        UNNAMED_35(35),
        UNNAMED_36(36),
        UNNAMED_37(37),
        PLUG_FLOOD(38),
        MOVEMENT(39),
        UNNAMED_40(40),
        UNNAMED_41(41),
        EASY_ACCESS(42),
        UNNAMED_43(43),
        UNNAMED_44(44),
        MOVEMENT_SAFE_COOKING(45),
        MOVEMENT_SAFE_ACCESS(46),
        UNNAMED_47(47),
        PLUG_EFR32(48),
        UNNAMED_49(49),
        UNNAMED_50(50),
        UNNAMED_51(51),
        EFR32_EASY_PARKING(52),
        EFR32_EASY_INTEGRATION(53),
        EFR32_EASY_PARKING_BARRIERS(54),
        EFR32_EASY_ACCESS_CONTACT(55),
        EFR32_CHECKEA(56),
        EFR32_ELEVATOR(57),
        EFR32_LIGHT(58),
        EFR32_BARRIERS_NFC(59),
        EFR32_EASY_ACCESS_CONTACT_NFC(60),
        EFR32_EASY_ACCESS_CONTACT_NFC_WIFI(61),
        EFR32_EASY_PARKING_WIFI(62),
        EFR32_CHECKEA_WIFI(63),
        EFR32_EASY_BEACON(64),
        PLUG_SECURITY_AC(65),
        GOWAY_LOCK(66);

        /**
         * The number carried by the type and original_type columns and JSON keys; the parsers map
         * it back with valueOf(nameForCode(code)).
         */
        public final int code;
        /** Id of the notifications about devices of this type. */
        public final int pushId;

        /**
         * pushId is set equal to code for every constant.
         */
        DeviceType(int code) {
            this.code = code;
            this.pushId = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns "NO_DEVICE" for any code not listed, so the result is always a valid name.
         */
        public static String nameForCode(int codeToFind) {
            // Linear scan of all 67 constants, codes 0 through 66; a code such as 99 falls through
            // to the default.
            for (DeviceType type : DeviceType.values()) {
                if (type.code == codeToFind) {
                    return type.name();
                }
            }
            return "NO_DEVICE";
        }
    }

    /**
     * Codes of the button_type column and key; nameForCode turns an unknown one into UNKNOWN
     * instead of letting valueOf throw.
     */
    public enum ButtonType {
        UNKNOWN(0),
        SWITCH_MULTI(1),
        SWITCH_CROSSOVER(2),
        BUTTON_MULTI(3);

        public final int code;

        ButtonType(int code) {
            this.code = code;
        }

        public static String nameForCode(int codeToFind) {
            for (ButtonType type : ButtonType.values()) {
                if (type.code == codeToFind) {
                    return type.name();
                }
            }
            return "UNKNOWN";
        }
    }

    /**
     * nameForCode maps a code outside 0 to 3 to ENTRY, so a bad access_type reads as an entry
     * access.
     */
    public enum AccessType {
        ENTRY(0),
        EXIT(1),
        GARAGE(2),
        CONTACT(3);

        public final int code;

        AccessType(int code) {
            this.code = code;
        }

        public static String nameForCode(int codeToFind) {
            for (AccessType type : AccessType.values()) {
                if (type.code == codeToFind) {
                    return type.name();
                }
            }
            return "ENTRY";
        }
    }

    /**
     * Unknown codes become NONE, and toContentValues also writes NONE's code 0 for a null mode.
     */
    public enum AccessMode {
        NONE(0),
        ASK(1),
        OPEN(2);

        public final int code;

        AccessMode(int code) {
            this.code = code;
        }

        public static String nameForCode(int codeToFind) {
            for (AccessMode mode : AccessMode.values()) {
                if (mode.code == codeToFind) {
                    return mode.name();
                }
            }
            return "NONE";
        }
    }

    /**
     * Has no codes: getTxPowerValue maps each size to a power, and setTxPower asks for MEDIUM when
     * no power is given.
     */
    public enum AntennaSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    /**
     * Unknown codes become _360P, and toContentValues writes 0 (_360P) for null, so null never
     * comes back from the database.
     */
    public enum VideoResolution {
        _360P(0),
        _720P(1),
        _1080P(2);

        public final int code;

        VideoResolution(int code) {
            this.code = code;
        }

        public static String nameForCode(int codeToFind) {
            for (VideoResolution resolution : VideoResolution.values()) {
                if (resolution.code == codeToFind) {
                    return resolution.name();
                }
            }
            return "_360P";
        }
    }

    /**
     * Progress of a remote firmware update, from the "update_status" field (its value is the
     * ordinal). The update screen (ZalnovelDeviceOTA) reads 1 installing, 3 downloading, 5 updated
     * and 7 installing over BLE; the even values end the update in error.
     */
    public enum UpdateStatus {
        /**
         * Reordering these constants changes the meaning of every update_status: parse and
         * toJSONObject both use the ordinal, and values outside 0 to 7 become NONE.
         */
        NONE,
        INSTALLING,
        ERROR,
        DOWNLOADING,
        UNNAMED_4,
        UPDATED,
        UNNAMED_6,
        INSTALLING_BLE
    }

    /**
     * Network interfaces of a hub (the "network_parameters" table).
     */
    public static class NetworkParameters {
        /**
         * Set from connection_status in a row, the device JSON or the network_parameters object;
         * resolveCommunicationMethod sends over the API when it is true.
         */
        public boolean connected;
        /**
         * Not stored in the row: readFromCursor and Device.parse copy connected into it, and parse
         * takes online from its object, defaulting to connected.
         */
        public boolean online;
        public int routing;
        /**
         * Never null: it starts empty, and parse or loadNetworkParameters replace it whole.
         */
        public InterfaceConfig[] interfaces = new InterfaceConfig[0];

        /**
         * Read from remote_commands, keeping the old value when the key is missing; no row stores
         * it.
         */
        public boolean remoteCommands;

        public NetworkParameters() {
        }

        /**
         * Each key updates its field only when present, so parsing a partial object keeps the
         * rest. A null object, which optJSONObject gives when network_parameters is absent or not
         * an object, changes nothing.
         */
        public void parse(JSONObject json) {
            if (json == null)
                return;
            // Device.parse sets connected from the device-level key first and then calls this, so
            // a connection_status inside network_parameters wins.
            if (json.has("connection_status"))
                this.connected = Boolean.TRUE.equals(optBoolean(json, "connection_status"));
            // Must come after connected is set, because the default is the connected value just
            // read: {"connection_status":true} alone gives online true.
            this.online = json.optBoolean("online", this.connected);
            this.routing = json.optInt("routing", this.routing);
            this.remoteCommands = json.optBoolean("remote_commands", this.remoteCommands);
            JSONArray array = json.optJSONArray("interfaces");
            // A missing interfaces key keeps the current list; an empty array clears it.
            if (array != null) {
                ArrayList<InterfaceConfig> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not objects are skipped rather than failing the parse.
                    if (item == null)
                        continue;
                    String networkType = item.optString("network_type");
                    // Type codes: "ETH" gives 2, "WLAN" gives 3 and anything else gives 1,
                    // compared without case, so "wlan" is 3 and a missing network_type (optString
                    // gives "") is 1.
                    InterfaceConfig config = new InterfaceConfig("ETH".equalsIgnoreCase(networkType) ? 2
                            : "WLAN".equalsIgnoreCase(networkType) ? 3 : 1);
                    config.active = item.optBoolean("active");
                    // The has() check keeps ssid null when it is absent; optString alone would
                    // give an empty string.
                    config.ssid = item.has("ssid") ? item.optString("ssid") : null;
                    list.add(config);
                }
                this.interfaces = list.toArray(new InterfaceConfig[0]);
            }
        }

        /**
         * One network_parameters row per interface, keyed by the device uid; with no interfaces
         * the array is empty and saveRow writes nothing.
         */
        public ContentValues[] toContentValues2(String deviceUid) {
            ContentValues[] values = new ContentValues[interfaces.length];
            for (int i = 0; i < interfaces.length; i++) {
                ContentValues cv = new ContentValues();
                cv.put("uid", deviceUid);
                // Stored by name and mapped back by loadNetworkParameters, so type 1 goes out as
                // "OTHER" and returns as 1.
                cv.put("network_type", interfaces[i].getNetworkType());
                cv.put("active", interfaces[i].active ? 1 : 0);
                cv.put("ssid", interfaces[i].ssid);
                values[i] = cv;
            }
            return values;
        }

        public static class InterfaceConfig {
            public final int type;
            public boolean active;
            public String ssid;

            public InterfaceConfig(int type) {
                this.type = type;
            }

            /**
             * Inverse of the mapping in parse and loadNetworkParameters; any type other than 2 or
             * 3 is "OTHER".
             */
            public String getNetworkType() {
                return type == 2 ? "ETH" : type == 3 ? "WLAN" : "OTHER";
            }
        }
    }

    /* ************************************************************************************
     * Factory and lookups
     */

    /**
     * Builds the kind that handles type, set up from originalType. Types no kind handles give an
     * UnsupportedDevice; a missing type is rejected.
     */
    public static Device createFromType(DeviceType type, DeviceType originalType) throws DeviceTypeNotSupportedException {
        // A null type is the only input rejected; unknown types still get an UnsupportedDevice
        // below.
        if (type == null)
            throw new DeviceTypeNotSupportedException("No device type");
        // With no original type the device is taken as built for its current type, which also
        // makes TIMER and STANDBY end in UnsupportedDevice.
        if (originalType == null)
            originalType = type;
        Device device;
        switch (type) {
            case SWITCHER:
                device = new SwitcherDevice();
                break;
            case DOUBLE_SWITCHER:
                device = new DoubleSwitcher();
                break;
            case MULTI_LIGHT:
                device = new MultiLightDevice();
                break;
            // One LIGHTING type yields four kinds: DOUBLE_SWITCHER hardware gives
            // DoubleSwitchLightingDevice, MULTI_LIGHT gives MultiLightLightingDevice, EFR32_LIGHT
            // gives Efr32LightDevice, and anything else gives LightingDevice.
            case LIGHTING:
                if (originalType == DeviceType.DOUBLE_SWITCHER)
                    device = new DoubleSwitchLightingDevice();
                else if (originalType == DeviceType.MULTI_LIGHT)
                    device = new MultiLightLightingDevice();
                else if (originalType == DeviceType.EFR32_LIGHT)
                    device = new Efr32LightDevice();
                else
                    device = new LightingDevice();
                break;
            // A roller on DOUBLE_SWITCHER hardware is a DoubleSwitcherDevice, on DOUBLE_PLUG a
            // RollerDoublePlugDevice, and otherwise a RollerDevice.
            case ROLLER:
                if (originalType == DeviceType.DOUBLE_SWITCHER)
                    device = new DoubleSwitcherDevice();
                else if (originalType == DeviceType.DOUBLE_PLUG)
                    device = new RollerDoublePlugDevice();
                else
                    device = new RollerDevice();
                break;
            case PLUG:
                device = new PlugDevice();
                break;
            case DOUBLE_PLUG:
                device = new DoublePlugDevice();
                break;
            // Only DOUBLE_PLUG hardware gets a PlugFloodDevice; a PLUG_FLOOD with any other
            // original type is handled as a plain PlugDevice.
            case PLUG_FLOOD:
                device = originalType == DeviceType.DOUBLE_PLUG ? new PlugFloodDevice() : new PlugDevice();
                break;
            case PLUG_SECURITY_AC:
                device = new PlugSecurityDevice();
                break;
            // Three types share one kind; the type field set below still tells them apart.
            case PLUG_30:
            case PLUG_30_SECURITY:
            case PLUG_EFR32:
                device = new Plug30Device();
                break;
            case ACCESS_DOOR:
                device = new GarageDoorDevice();
                break;
            case EASY_ACCESS:
                device = new EasyAccessDevice();
                break;
            // LOCK and CONTROL_ACCESS share LockDevice.
            case LOCK:
            case CONTROL_ACCESS:
                device = new LockDevice();
                break;
            case GOWAY_LOCK:
                device = new GowayLock();
                break;
            case FLOOD:
                device = new FloodDevice();
                break;
            // PLUG_SECURITY, unlike PLUG_SECURITY_AC, is built as a SecurityDevice.
            case SECURITY:
            case PLUG_SECURITY:
                device = new SecurityDevice();
                break;
            case MOVEMENT:
                device = new MovementDevice();
                break;
            case MOVEMENT_SAFE_ACCESS:
                device = new MovementSafeAccessDevice();
                break;
            case MOVEMENT_SAFE_COOKING:
                device = new MovementSafeCookingDevice();
                break;
            case ACTIVE_BRAIN:
                device = new BrainDevice();
                break;
            case CLIMATE:
                device = new ThermometerDevice();
                break;
            case THERMOSTAT:
                device = new TemperatureDevice();
                break;
            case EFR32_EASY_ACCESS_CONTACT:
                device = new EasyAccessContactDevice();
                break;
            case EFR32_EASY_ACCESS_CONTACT_NFC:
                device = new EasyAccessContactNfcDevice();
                break;
            case EFR32_EASY_ACCESS_CONTACT_NFC_WIFI:
                device = new EasyAccessContactNfcWifiDevice();
                break;
            case EFR32_EASY_INTEGRATION:
                device = new EasyHubDevice();
                break;
            case EFR32_EASY_PARKING:
                device = new EasyParkingDevice();
                break;
            case EFR32_EASY_PARKING_WIFI:
                device = new EasyParkingWifiDevice();
                break;
            case EFR32_EASY_PARKING_BARRIERS:
                device = new EasyParkingBarriersDevice();
                break;
            case EFR32_BARRIERS_NFC:
                device = new NfcBarrierDevice();
                break;
            case EFR32_EASY_BEACON:
                device = new EasyParkingBeaconDevice();
                break;
            case EFR32_LIGHT:
                device = new Efr32LightDevice();
                break;
            case EFR32_ELEVATOR:
                device = new ElevatorDevice();
                break;
            case EFR32_CHECKEA:
                device = new EasyClockinDevice();
                break;
            case EFR32_CHECKEA_WIFI:
                device = new EFR32CheckeaWifi();
                break;
            // Example: type TIMER with originalType PLUG calls createFromType(PLUG, PLUG), gets a
            // PlugDevice, and its type is then overwritten to TIMER below. The recursion stops
            // after one level because the inner call has equal types; a TIMER or STANDBY made as
            // itself becomes an UnsupportedDevice.
            case TIMER:
            case STANDBY:
                // An output set up as timer or standby stays the kind of device it was made as.
                device = originalType != type ? createFromType(originalType, originalType) : new UnsupportedDevice();
                break;
            // Reached by NO_DEVICE and every UNNAMED_n constant.
            default:
                device = new UnsupportedDevice();
                break;
        }
        // Set after construction, so they override whatever the inner call of the TIMER/STANDBY
        // case assigned.
        device.type = type;
        device.originalType = originalType;
        return device;
    }

    /**
     * Reads a row of the "device" table (any query selecting its columns) into the kind its type
     * and original_type columns name.
     */
    public static Device parseCursor(Cursor cursor) throws DeviceTypeNotSupportedException {
        // getColumnIndex answers -1 for a column the query did not select.
        int typeIndex = cursor.getColumnIndex("type");
        int originalIndex = cursor.getColumnIndex("original_type");
        // Only a missing or NULL type throws; queryDevices catches this and skips the row.
        if (typeIndex < 0 || cursor.isNull(typeIndex))
            throw new DeviceTypeNotSupportedException("Device row without type");
        // An unknown code does not throw: nameForCode gives "NO_DEVICE", which createFromType
        // builds as an UnsupportedDevice.
        DeviceType type = DeviceType.valueOf(DeviceType.nameForCode(cursor.getInt(typeIndex)));
        // A missing or NULL original_type falls back to the row's type.
        DeviceType originalType = originalIndex >= 0 && !cursor.isNull(originalIndex)
                ? DeviceType.valueOf(DeviceType.nameForCode(cursor.getInt(originalIndex))) : type;
        Device device = createFromType(type, originalType);
        device.readFromCursor(cursor);
        return device;
    }

    /**
     * Builds the kind named by the "type" and "original_type" fields and fills it from json.
     */
    public static Device parseJSON(JSONObject json) throws DeviceTypeNotSupportedException {
        // A null object, or one without type, throws; parseArray logs such entries and skips them.
        if (json == null || !json.has("type"))
            throw new DeviceTypeNotSupportedException("Device without type");
        // optInt gives 0 for a type that is not a number, which is NO_DEVICE and so an
        // UnsupportedDevice.
        DeviceType type = DeviceType.valueOf(DeviceType.nameForCode(json.optInt("type")));
        DeviceType originalType = json.has("original_type")
                ? DeviceType.valueOf(DeviceType.nameForCode(json.optInt("original_type"))) : type;
        Device device = createFromType(type, originalType);
        // parse reads type and original_type again from the same keys, so the kind and the fields
        // agree.
        device.parse(json);
        return device;
    }

    /**
     * Devices of a JSON array; entries whose type is rejected are left out.
     */
    public static ArrayList<Device> parseArray(JSONArray array) {
        // A null array gives an empty list, never null.
        ArrayList<Device> devices = new ArrayList<>();
        if (array == null)
            return devices;
        for (int i = 0; i < array.length(); i++) {
            try {
                // optJSONObject gives null for an entry that is not an object; parseJSON then
                // throws and the entry is dropped, so the result can be shorter than the array.
                devices.add(parseJSON(array.optJSONObject(i)));
            } catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return devices;
    }

    /**
     * Stores the devices of a location, removing the rows of that location the list no longer has.
     */
    public static void cacheArray(Context context, ArrayList<Device> devices, String locationUid) {
        // If the wait for MainApplication.lock is interrupted, nothing is written and the
        // exception is only logged.
        try {
            MainApplication.lock.acquire();
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                db.beginTransaction();
                try {
                    ArrayList<String> args = new ArrayList<>();
                    // Builds the delete for the location's rows that the new list lacks. Example:
                    // devices a, b and c give "loc_uid=? AND uid NOT IN (?,?,?)" with the
                    // arguments [location, a, b, c]. An empty list keeps only "loc_uid=?" and
                    // deletes every device of the location.
                    StringBuilder where = new StringBuilder("loc_uid=?");
                    args.add(locationUid);
                    if (!devices.isEmpty()) {
                        where.append(" AND uid NOT IN (");
                        for (int i = 0; i < devices.size(); i++) {
                            where.append(i == 0 ? "?" : ",?");
                            args.add(devices.get(i).uid);
                        }
                        where.append(")");
                    }
                    // The delete and the saves share one transaction: an exception before
                    // setTransactionSuccessful rolls all of them back, so the table never holds
                    // half of the new list.
                    db.delete("device", where.toString(), args.toArray(new String[0]));
                    for (Device device : devices) {
                        // saveRow replaces each device's row and writes its network_parameters
                        // rows.
                        device.saveRow(db);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                // Released in finally, so a failing database call cannot leave the lock held
                // against other writers.
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored device with this uid, or null when there is none.
     */
    public static Device getDevice(Context context, String uid) {
        // A null uid returns before any query.
        if (uid == null)
            return null;
        // Goes through queryDevices, so the device comes with its room name and network interfaces
        // loaded.
        List<Device> devices = queryDevices(context, "d.uid=?", new String[]{uid});
        return devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * Stored devices with this Bluetooth id (the modules of a kit share one).
     */
    public static List<Device> getDevicesByBluetoothId(Context context, String bluetoothId) {
        if (bluetoothId == null)
            return new ArrayList<>();
        // COLLATE NOCASE lets "1a2b3c4d" match a stored "1A2B3C4D".
        return queryDevices(context, "d.bluetooth_id=? COLLATE NOCASE", new String[]{bluetoothId});
    }

    /**
     * Stored devices whose offered firmware differs from the installed one.
     */
    public static List<Device> getDevicesWithPendingFWUpdate(Context context) {
        // The SQL form of hasPendingFWUpdate: a NULL, empty or "null" update_version never counts,
        // and a NULL installed version counts as different.
        return queryDevices(context, "d.update_version IS NOT NULL AND d.update_version<>'' AND d.update_version<>'null' AND (d.version IS NULL OR d.update_version<>d.version)", null);
    }

    /**
     * selection is appended to the SQL as written, so it must use the d. and r. aliases and pass
     * its values through selectionArgs. Rows come grouped by kit_uid, then by desc without regard
     * to case, and rows of unsupported type are skipped.
     */
    public static List<Device> queryDevices(Context context, String selection, String[] selectionArgs) {
        ArrayList<Device> devices = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // The LEFT JOIN keeps devices whose room is not stored (room_name is then NULL and left
        // unset); a room must match on both uid and location.
        Cursor cursor = db.rawQuery("SELECT d.*,r.name as room_name FROM device AS d LEFT JOIN room AS r ON d.room_uid=r.uid AND d.loc_uid=r.loc_uid"
                + (selection != null ? " WHERE " + selection : "")
                + " ORDER BY d.kit_uid,d.desc COLLATE NOCASE ASC", selectionArgs);
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row with no type is logged and skipped rather than ending the whole query.
                    devices.add(parseCursor(cursor));
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The cursor is closed before the network interfaces are read, so each device then
            // runs its own query on network_parameters.
            cursor.close();
        }
        for (Device device : devices) {
            device.loadNetworkParameters(context);
        }
        return devices;
    }

    /**
     * Bluetooth id of a hardware address: its last four bytes, e.g. "00:05:1A:2B:3C:4D" gives
     * "1A2B3C4D". Null gives null.
     */
    public static String getBluetoothId(String mac) {
        if (mac == null)
            return null;
        // Strings of eight or fewer hex digits come back unchanged apart from case: "1a:2b" gives
        // "1A2B".
        String hex = mac.replace(":", "").toUpperCase(Locale.ROOT);
        return hex.length() > 8 ? hex.substring(hex.length() - 8) : hex;
    }

    /**
     * Hardware address of a Bluetooth id (the inverse of getBluetoothId); see BeaconDevice.getAddress.
     */
    public static String getMAC(String bluetoothId) {
        // Only an eight-character id is accepted. The first two bytes are always 00:05, and the
        // whole string is uppercased, so "1a2b3c4d" gives "00:05:1A:2B:3C:4D".
        if (bluetoothId == null || bluetoothId.length() != 8)
            return null;
        return String.format("00:05:%s:%s:%s:%s",
                bluetoothId.substring(0, 2), bluetoothId.substring(2, 4),
                bluetoothId.substring(4, 6), bluetoothId.substring(6, 8)).toUpperCase(Locale.ROOT);
    }

    /** True when the stored device uid is a brain. */
    public static boolean isBrain(Context context, String uid) {
        // Reads the database, so the answer is false for a uid that is not stored, whatever the
        // device is.
        Device device = getDevice(context, uid);
        return device != null && device.isBrain();
    }

    /**
     * sample builds a throwaway kind just to ask for its icon. A null type makes createFromType
     * throw, sample answers null, and the plug icon is used.
     */
    public static int getDeviceIcon(DeviceType type) {
        Device device = sample(type);
        return device != null ? device.getDeviceIcon() : R.drawable.dispositivo_plug;
    }

    /**
     * As getDeviceIcon, with the kind's icon for that status.
     */
    public static int getDeviceIconStatus(DeviceType type, int status) {
        Device device = sample(type);
        return device != null ? device.getDeviceIconStatus(status) : R.drawable.dispositivo_plug;
    }

    /** Type of the stored device with this uid; null when it is not stored. */
    public static DeviceType getDeviceType(Context context, String uid) {
        // Reads the database; both a null uid and a missing row give null.
        Device device = getDevice(context, uid);
        return device != null ? device.type : null;
    }

    /** Name of the kind of device (e.g. "Plug") for a type. */
    public static String getDeviceType(Context context, DeviceType type) {
        // A null type gives "" because sample answers null.
        Device device = sample(type);
        return device != null ? device.getDeviceName(context) : "";
    }

    /** Function of a type (what it is used for), as the device lists head their groups. */
    public static String getFunctionDescription(Context context, DeviceType type) {
        Device device = sample(type);
        return device != null ? device.getFunction(context) : "";
    }

    /** Description of the stored device with this uid; empty when it is not stored. */
    public static String getDeviceName(Context context, String uid) {
        Device device = getDevice(context, uid);
        // A stored device with no description also gives "".
        return device != null && device.desc != null ? device.desc : "";
    }

    /** Status text of a device given as API JSON. */
    public static String getDeviceStatus(Context context, JSONObject json) {
        try {
            Device device = parseJSON(json);
            // A null context falls back to MainApplication.instance; an object the factory rejects
            // gives "".
            return device.getDeviceStatus(context != null ? context : MainApplication.instance);
        } catch (DeviceTypeNotSupportedException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Position of a type's group in the device lists (DeviceGroup); ungrouped types go last. */
    public static int getItemPosition(DeviceType type) {
        // A negative group index, or a null type, maps to Integer.MAX_VALUE, so sorting by this
        // puts those types after every group.
        int index = type == null ? -1 : DeviceGroup.groupIndexOf(type);
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /**
     * Counts the devices of a type in the list; with original set, devices whose original type is
     * that type count as well.
     */
    public static int getNumberOfDevicesOfType(boolean original, DeviceType type, List<Device> devices) {
        // Example: counting DOUBLE_SWITCHER with original set includes both a DOUBLE_SWITCHER
        // device and a LIGHTING output made from DOUBLE_SWITCHER hardware; a device matching on
        // both fields still counts once. A null list counts 0.
        int count = 0;
        if (devices == null)
            return 0;
        for (Device device : devices) {
            if (device.type == type || (original && device.originalType == type))
                count++;
        }
        return count;
    }

    /** Text of a button type. */
    public static String getButtonType(Context context, ButtonType buttonType) {
        if (buttonType == null)
            return "";
        // UNKNOWN gets the generic button_type text.
        switch (buttonType) {
            case SWITCH_MULTI:
                return context.getString(R.string.button_type_switch_multi);
            case SWITCH_CROSSOVER:
                return context.getString(R.string.button_type_switch_crossover);
            case BUTTON_MULTI:
                return context.getString(R.string.button_type_button_multi);
            default:
                return context.getString(R.string.button_type);
        }
    }

    /** Icons of button types, in the same order. */
    public static Drawable[] getButtonTypeIcons(ButtonType[] buttonTypes) {
        // A null array gives an empty one. The drawables come from MainApplication.instance, since
        // no context is passed.
        if (buttonTypes == null)
            return new Drawable[0];
        Context context = MainApplication.instance;
        Drawable[] icons = new Drawable[buttonTypes.length];
        for (int i = 0; i < buttonTypes.length; i++) {
            // Only BUTTON_MULTI has its own icon; every other entry, null included, gets the
            // switcher icon.
            int res = buttonTypes[i] == ButtonType.BUTTON_MULTI ? R.drawable.icon_button_pressed : R.drawable.dispositivo_switcher;
            icons[i] = context.getDrawable(res);
        }
        return icons;
    }

    /**
     * Wraps createFromType(type, type) so a rejected type gives null instead of an exception.
     */
    private static Device sample(DeviceType type) {
        try {
            return createFromType(type, type);
        } catch (DeviceTypeNotSupportedException e) {
            return null;
        }
    }

    /**
     * Asks the API for the device a Bluetooth id belongs to (firmware recovery); the answer goes
     * to callback.onSuccess as the parsed Device.
     */
    public static void getDeviceRecoveryAsync(final Context context, String bluetoothId, final ResultHandler callback) {
        // The id goes into the query string as given. The answer is only parsed, not cached; an
        // unsupported type reaches callback.onException, and network or server errors go through
        // ErrorCallbackRequest.
        String url = context.getString(R.string.api_url) + "/api/1.0/device/info?bluetooth_id=" + bluetoothId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            callback.onSuccess(parseJSON(response));
                        } catch (DeviceTypeNotSupportedException e) {
                            callback.onException(e);
                        }
                    }
                }, new ErrorCallbackRequest(context, "DEVICE_INFO", callback)) {
            @Override
            public Map<String, String> getHeaders() {
                // authHeaders builds the headers each time Volley asks for them.
                return authHeaders(context);
            }
        };
        MainApplication.instance.enqueue(request);
    }

    /**
     * Tells the API a firmware update of the device ended with version.
     */
    public static void endOTAAsync(final Context context, final String uid, final String version, final ResultHandler callback) {
        String url = context.getString(R.string.api_url) + "/api/1.0/device/update/firmware";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // callback may be null; ErrorCallbackRequest receives the same callback.
                if (callback != null)
                    callback.onSuccess(response);
            }
        }, new ErrorCallbackRequest(context, "DEVICE_UPDATE_FIRMWARE", callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form fields in the POST body.
                params.put("uid", uid);
                params.put("version", version);
                return params;
            }
        };
        MainApplication.instance.enqueue(request);
    }

    /**
     * Shared by the API calls of this class. The builder starts with "Basic " and is passed to
     * HeaderUtils.putAuthorization with the header name "Authorization"; the map is returned as
     * that call leaves it.
     */
    static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthorization(context, builder, headers, "Authorization");
        return headers;
    }

    /**
     * Draws a consumption chart: the total in statisticValue and one bar a reading in
     * graphicLayout; period (0 day, 1 week, 2 month, 3 year) picks the date labels.
     */
    public static void buildGraphic(Context context, StatisticHolder holder, Device device, List<SensorReading> readings, int period) {
        // Falls back to the context of the holder's view when no context is given.
        if (context == null)
            context = holder.view.getContext();
        double total = 0;
        double max = 0;
        int count = readings == null ? 0 : readings.size();
        // Null consumptions add nothing to the total or the maximum. Example: 1.0, null and 3.0
        // give a total of "4.00 kWh" and a maximum of 3.0.
        for (int i = 0; i < count; i++) {
            Double value = readings.get(i).powerConsumption;
            if (value != null) {
                total += value;
                max = Math.max(max, value);
            }
        }
        // Formatted in the phone's locale, so the decimal separator follows the phone's settings.
        holder.statisticValue.setText(String.format(Locale.getDefault(), "%.2f kWh", total));
        holder.range1.setText("0");
        // The axis labels split the maximum into thirds: with a maximum of 3.0 they read 0, 1.00,
        // 2.00 and 3.00. With no readings they read 0 and then 0.00.
        holder.range2.setText(String.format(Locale.getDefault(), "%.2f", max / 3));
        holder.range3.setText(String.format(Locale.getDefault(), "%.2f", 2 * max / 3));
        holder.range4.setText(String.format(Locale.getDefault(), "%.2f", max));
        // The date range uses the first and last readings in list order, so the list must already
        // be in time order.
        if (count > 0) {
            String first = readings.get(0).datetime;
            String last = readings.get(count - 1).datetime;
            holder.rangeDate.setText(formatPeriodDate(first, period) + " - " + formatPeriodDate(last, period));
        } else {
            holder.rangeDate.setText("");
        }
        // With no consumption change this label is left untouched.
        if (device != null && device.lastConsumptionChange != null) {
            holder.consumptionChange.setText(device.lastConsumptionChange);
        }
        holder.headerProgressLayout.setVisibility(View.GONE);
        // Old bars are removed first, so calling again redraws the chart rather than adding to it.
        holder.graphicLayout.removeAllViews();
        // Before layout the height is 0, so 300 pixels is used instead.
        int height = holder.graphicLayout.getHeight() > 0 ? holder.graphicLayout.getHeight() : 300;
        for (int i = 0; i < count; i++) {
            Double value = readings.get(i).powerConsumption;
            View bar = new View(context);
            // Bar height is proportional to the maximum: with a height of 300 and a maximum of
            // 3.0, a reading of 1.0 gives 100. A null reading, or a maximum of 0, gives a
            // zero-height bar that still takes its slot.
            int barHeight = max > 0 && value != null ? (int) (height * value / max) : 0;
            // A width of 0 with a weight of 1 gives every bar the same width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, barHeight, 1f);
            params.gravity = android.view.Gravity.BOTTOM;
            params.setMargins(2, 0, 2, 0);
            bar.setLayoutParams(params);
            bar.setBackgroundColor(context.getColor(R.color.blue_actionbar));
            holder.graphicLayout.addView(bar);
        }
    }

    /** As buildGraphic(List), with the readings given as the API's JSON array. */
    public static void buildGraphic(Context context, StatisticHolder holder, Device device, JSONArray readings, int period) {
        // Readings whose parseJson fails are dropped, so they get no bar and count in neither the
        // total nor the date range.
        ArrayList<SensorReading> list = new ArrayList<>();
        if (readings != null) {
            for (int i = 0; i < readings.length(); i++) {
                SensorReading reading = new SensorReading();
                if (reading.parseJson(readings.optJSONObject(i)))
                    list.add(reading);
            }
        }
        buildGraphic(context, holder, device, list, period);
    }

    /**
     * The stored UTC time is shown in the phone's time zone: period 0 as HH:mm, period 3 as
     * MM/yyyy and any other period as dd/MM. Text that does not parse is returned unchanged, and
     * null gives "".
     */
    private static String formatPeriodDate(String datetime, int period) {
        if (datetime == null)
            return "";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        parser.setTimeZone(TimeZone.getTimeZone("utc"));
        try {
            Date date = parser.parse(datetime);
            // Periods 1 and 2, and any unknown value, share the day/month pattern.
            String pattern = period == 0 ? "HH:mm" : period == 3 ? "MM/yyyy" : "dd/MM";
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return datetime;
        }
    }

    /* ************************************************************************************
     * Database row and JSON
     */

    /**
     * Fills the fields from a "device" row; null columns and columns this class does not know
     * leave the field as it was.
     */
    public void readFromCursor(Cursor c) {
        // super.parse fills the fields inherited from BeaconDevice before the columns below are
        // read.
        super.parse(c);
        // Walks every column the query returned, so extra columns such as the room_name alias are
        // picked up, and unknown names fall through to default.
        for (String cn : c.getColumnNames()) {
            int i = c.getColumnIndex(cn);
            // A NULL column never clears a field, so reading into a used object keeps its old
            // value there.
            if (i < 0 || c.isNull(i))
                continue;
            switch (cn) {
                case "bluetooth_key": this.bluetoothKey = c.getString(i); break;
                case "kit_uid": this.kitUid = c.getString(i); break;
                case "multi_index": this.multiIndex = c.getInt(i); break;
                // parseBool accepts "true" in any case or "1", which also covers notification and
                // is_main_loc_consumption, stored as 1/0. Other numeric booleans further down use
                // getInt != 0, which matches how toContentValues writes them.
                case "is_undefined": this.isUndefined = parseBool(c.getString(i)); break;
                // status is stored as text; a value parseInteger rejects gives 0.
                case "status": this.status = parseInt(c.getString(i), 0); break;
                case "temperature": this.temperature = c.getDouble(i); break;
                case "humidity": this.humidity = c.getDouble(i); break;
                case "last_change": this.lastChange = c.getString(i); break;
                case "battery": this.battery = c.getDouble(i); break;
                case "opening": this.opening = parseInteger(c.getString(i)); break;
                case "lock_power": this.lockPower = parseInteger(c.getString(i)); break;
                case "power_consumption": this.powerConsumption = c.getDouble(i); break;
                case "speed": this.speed = parseInteger(c.getString(i)); break;
                case "timer": this.timer = c.getInt(i); break;
                case "lock_mode": this.lockMode = parseInteger(c.getString(i)); break;
                case "checked": this.checked = "null".equals(c.getString(i)) ? null : c.getString(i); break;
                case "tx_power": this.txpower = (int) c.getDouble(i); break;
                case "notification": this.notification = parseBool(c.getString(i)); break;
                case "climate": this.climate = c.getString(i); break;
                case "thermostat_enabled": this.thermostatEnabled = parseBool(c.getString(i)); break;
                case "siren": this.siren = parseBool(c.getString(i)); break;
                case "siren_seconds_active": this.sirenSecondsActive = c.getInt(i); break;
                case "motion": this.motion = parseBool(c.getString(i)); break;
                case "last_picture": this.lastPicture = c.getString(i); break;
                case "last_picture_datetime": this.lastPictureDatetime = c.getString(i); break;
                case "thermostat_mode": this.thermostatMode = c.getInt(i); break;
                case "thermostat_automatic": this.thermostatAutomatic = parseBool(c.getString(i)); break;
                case "temperature_home": this.temperatureHome = c.getDouble(i); break;
                case "temperature_away": this.temperatureAway = c.getDouble(i); break;
                case "temperature_freeze": this.temperatureFreeze = c.getDouble(i); break;
                // Unknown codes become UNKNOWN instead of letting valueOf throw.
                case "button_type": this.buttonType = ButtonType.valueOf(ButtonType.nameForCode(c.getInt(i))); break;
                case "beacon": this.beacon = parseBool(c.getString(i)); break;
                case "sensibility": this.sensibility = c.getDouble(i); break;
                case "motion_sensibility": this.motionSensibility = c.getInt(i); break;
                case "audio_gain": this.audioGain = c.getInt(i); break;
                case "audio_volume": this.audioVolume = c.getInt(i); break;
                case "version": this.version = c.getString(i); break;
                case "update_version": this.updateVersion = c.getString(i); break;
                case "communication_method": this.communicationMethod = c.getInt(i); break;
                case "remote": this.remote = parseBool(c.getString(i)); break;
                case "last_consumption_change": this.lastConsumptionChange = c.getString(i); break;
                case "stream_minutes": this.streamMinutes = c.getInt(i); break;
                case "is_flashing": this.isFlashing = parseBool(c.getString(i)); break;
                case "video_record_seconds": this.videoRecordSeconds = c.getInt(i); break;
                case "video_recordings_remaining": this.videoRecordingsRemaining = c.getInt(i); break;
                case "stream_minutes_remaining": this.streamMinutesRemaining = c.getDouble(i); break;
                case "video_views_remaining": this.videoViewsRemaining = c.getInt(i); break;
                case "ble_inhibition_uid": this.bleInhibitionUid = c.getString(i); break;
                case "timezone_seconds": this.timezoneSeconds = c.getInt(i); break;
                case "temperature_manual": this.temperatureManual = c.getDouble(i); break;
                case "version_central": this.versionCentral = c.getString(i); break;
                case "is_local": this.isLocal = parseBool(c.getString(i)); break;
                case "temperature_sleep": this.temperatureSleep = c.getDouble(i); break;
                case "last_manual_temperature_change": this.lastManualTemperatureChange = c.getString(i); break;
                case "disable_control_access": this.disableControlAccess = parseBool(c.getString(i)); break;
                case "checked_datetime": this.checkedDatetime = c.getString(i); break;
                case "muted": this.muted = c.getInt(i); break;
                // Stored as 1/0, so any nonzero integer means true.
                case "activate_movement_brains": this.activateMovementBrains = c.getInt(i) != 0; break;
                case "is_main_loc_consumption": this.isMainLocConsumption = parseBool(c.getString(i)); break;
                case "wlan_ssid": this.wlanSSID = c.getString(i); break;
                case "calibrated": this.calibrated = parseBool(c.getString(i)); break;
                case "public_ip": this.publicIp = c.getString(i); break;
                case "is_testing": this.isTesting = parseBool(c.getString(i)); break;
                case "installation_notes": this.installationNotes = c.getString(i); break;
                case "access_type": this.accessType = AccessType.valueOf(AccessType.nameForCode(c.getInt(i))); break;
                case "access_type_ask_always": this.accessTypeAskAlways = c.getInt(i) != 0; break;
                case "last_activity": this.lastActivity = c.getString(i); break;
                case "access_level": this.accessLevel = c.getInt(i); break;
                case "access_entry_walk": this.accessEntryWalk = AccessMode.valueOf(AccessMode.nameForCode(c.getInt(i))); break;
                case "access_exit_walk": this.accessExitWalk = AccessMode.valueOf(AccessMode.nameForCode(c.getInt(i))); break;
                case "access_entry_vehicle": this.accessEntryVehicle = AccessMode.valueOf(AccessMode.nameForCode(c.getInt(i))); break;
                case "access_exit_vehicle": this.accessExitVehicle = AccessMode.valueOf(AccessMode.nameForCode(c.getInt(i))); break;
                case "access_usage_count": this.accessUsageCount = c.getInt(i); break;
                case "video_resolution": this.videoResolution = VideoResolution.valueOf(VideoResolution.nameForCode(c.getInt(i))); break;
                case "is_barrier": this.isBarrier = c.getInt(i) != 0; break;
                case "extender": this.extender = c.getInt(i); break;
                case "access_usage_notification": this.accessUsageNotification = c.getInt(i) != 0; break;
                case "synchronized_nfc_cards": this.synchronizedNFCCards = c.getInt(i) != 0; break;
                case "always_allow_offline_action": this.alwaysAllowOfflineAction = c.getInt(i) != 0; break;
                // The row has no online column, so online is copied from connected, as
                // Device.parse does for the same key.
                case "connection_status":
                    if (this.networkParameters == null)
                        this.networkParameters = new NetworkParameters();
                    this.networkParameters.connected = parseBool(c.getString(i));
                    this.networkParameters.online = this.networkParameters.connected;
                    break;
                // routing is stored as text; a value that does not parse gives 0.
                case "routing":
                    if (this.networkParameters == null)
                        this.networkParameters = new NetworkParameters();
                    this.networkParameters.routing = parseInt(c.getString(i), 0);
                    break;
                case "version_wifi": this.versionWifi = c.getString(i); break;
                case "version_ble": this.versionBle = c.getString(i); break;
                case "is_ir_enabled": this.isIrEnabled = c.getInt(i) != 0; break;
                case "knock_timeout": this.knockTimeout = c.getInt(i); break;
                case "restrict_exit": this.restrictExit = c.getInt(i) != 0; break;
                case "alarm": this.alarm = c.getInt(i) != 0; break;
                case "buzzer": this.buzzer = c.getInt(i) != 0; break;
                case "open_speed_brake": this.openSpeedBrake = c.getInt(i) != 0; break;
                // Filled from the alias of the room join in queryDevices, not from a device
                // column.
                case "room_name": this.roomName = c.getString(i); break;
                default: break;
            }
        }
    }

    /**
     * Routes the inherited parse(Cursor) to readFromCursor, so both entry points read every
     * column.
     */
    @Override
    public void parse(Cursor c) {
        readFromCursor(c);
    }

    /** The "device" row of this device. */
    public ContentValues toContentValues() {
        // Keys are the device column names. toJSONObject reuses this map, so renaming a key here
        // also renames it in the API object.
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("loc_uid", locUid);
        v.put("room_uid", roomUid);
        v.put("multi_index", multiIndex);
        v.put("bluetooth_id", bluetoothId);
        v.put("uuid", uuid);
        v.put("major", major);
        v.put("minor", minor);
        v.put("external_uid", externalUid);
        // Booleans are kept in two forms: "true"/"false" text through String.valueOf
        // (is_undefined, siren, beacon and others) and 1/0 (notification, is_barrier, alarm and
        // others). readFromCursor decodes each column to match, so changing a column's form means
        // changing both sides.
        v.put("is_undefined", String.valueOf(isUndefined));
        v.put("desc", desc);
        // Stored as text; readFromCursor parses it back with a fallback of 0.
        v.put("status", String.valueOf(status));
        v.put("temperature", temperature);
        v.put("humidity", humidity);
        v.put("last_change", lastChange);
        // NaN is not stored: an unknown battery becomes NULL, and readFromCursor then leaves
        // battery at NaN.
        v.put("battery", Double.isNaN(battery) ? null : battery);
        // Numeric codes, not names, so renaming a constant does not change stored rows.
        v.put("original_type", originalType != null ? originalType.code : null);
        v.put("type", type != null ? type.code : null);
        v.put("opening", opening != null ? String.valueOf(opening) : null);
        v.put("lock_power", lockPower != null ? String.valueOf(lockPower) : null);
        v.put("power_consumption", powerConsumption);
        v.put("speed", speed != null ? String.valueOf(speed) : null);
        v.put("timer", timer);
        v.put("lock_mode", lockMode != null ? String.valueOf(lockMode) : null);
        v.put("checked", checked);
        v.put("tx_power", txpower);
        // notification and is_main_loc_consumption are stored as 1/0: the queries on them
        // (Location.hasDevicesWithNotifications, hasConsumption) test the column as a number.
        v.put("notification", notification != null ? (notification ? 1 : 0) : null);
        v.put("climate", climate);
        v.put("thermostat_enabled", thermostatEnabled != null ? String.valueOf(thermostatEnabled) : null);
        v.put("siren", siren != null ? String.valueOf(siren) : null);
        v.put("siren_seconds_active", sirenSecondsActive);
        v.put("motion", motion != null ? String.valueOf(motion) : null);
        v.put("last_picture", lastPicture);
        v.put("last_picture_datetime", lastPictureDatetime);
        v.put("thermostat_mode", thermostatMode);
        v.put("thermostat_automatic", thermostatAutomatic != null ? String.valueOf(thermostatAutomatic) : null);
        v.put("temperature_home", temperatureHome);
        v.put("temperature_away", temperatureAway);
        v.put("temperature_freeze", temperatureFreeze);
        v.put("button_type", buttonType != null ? buttonType.code : null);
        v.put("beacon", beacon != null ? String.valueOf(beacon) : null);
        v.put("sensibility", sensibility);
        v.put("motion_sensibility", motionSensibility);
        v.put("audio_gain", audioGain);
        v.put("audio_volume", audioVolume);
        v.put("version", version);
        v.put("update_version", updateVersion);
        v.put("communication_method", communicationMethod);
        v.put("remote", remote != null ? String.valueOf(remote) : null);
        v.put("last_consumption_change", lastConsumptionChange);
        v.put("stream_minutes", streamMinutes);
        // A primitive, so it is always written, as "true" or "false".
        v.put("is_flashing", String.valueOf(isFlashing));
        v.put("video_record_seconds", videoRecordSeconds);
        v.put("video_recordings_remaining", videoRecordingsRemaining);
        v.put("stream_minutes_remaining", streamMinutesRemaining);
        v.put("video_views_remaining", videoViewsRemaining);
        v.put("ble_inhibition_uid", bleInhibitionUid);
        v.put("kit_uid", kitUid);
        v.put("timezone_seconds", timezoneSeconds);
        v.put("temperature_manual", temperatureManual);
        v.put("version_central", versionCentral);
        v.put("is_local", String.valueOf(isLocal));
        v.put("temperature_sleep", temperatureSleep);
        v.put("last_manual_temperature_change", lastManualTemperatureChange);
        v.put("bluetooth_key", bluetoothKey);
        v.put("random", random);
        v.put("disable_control_access", disableControlAccess != null ? String.valueOf(disableControlAccess) : null);
        v.put("checked_datetime", checkedDatetime);
        v.put("muted", muted);
        v.put("origin", origin);
        v.put("activate_movement_brains", activateMovementBrains != null ? (activateMovementBrains ? 1 : 0) : null);
        v.put("is_main_loc_consumption", isMainLocConsumption != null ? (isMainLocConsumption ? 1 : 0) : null);
        v.put("wlan_ssid", wlanSSID);
        v.put("calibrated", calibrated != null ? String.valueOf(calibrated) : null);
        v.put("public_ip", publicIp);
        v.put("is_testing", isTesting != null ? String.valueOf(isTesting) : null);
        v.put("installation_notes", installationNotes);
        v.put("access_type", accessType != null ? accessType.code : null);
        v.put("access_type_ask_always", accessTypeAskAlways != null ? (accessTypeAskAlways ? 1 : 0) : null);
        v.put("last_activity", lastActivity);
        // A null access level is stored as 0, so it reads back as 0, not null.
        v.put("access_level", accessLevel != null ? accessLevel : 0);
        v.put("access_entry_walk", accessEntryWalk != null ? accessEntryWalk.code : 0);
        v.put("access_exit_walk", accessExitWalk != null ? accessExitWalk.code : 0);
        v.put("access_entry_vehicle", accessEntryVehicle != null ? accessEntryVehicle.code : 0);
        v.put("access_exit_vehicle", accessExitVehicle != null ? accessExitVehicle.code : 0);
        v.put("access_usage_count", accessUsageCount);
        v.put("video_resolution", videoResolution != null ? videoResolution.code : 0);
        v.put("is_barrier", isBarrier != null ? (isBarrier ? 1 : 0) : null);
        v.put("extender", extender);
        v.put("access_usage_notification", accessUsageNotification ? 1 : 0);
        // A null flag is stored as 0 and so reads back as false.
        v.put("synchronized_nfc_cards", synchronizedNFCCards != null && synchronizedNFCCards ? 1 : 0);
        v.put("always_allow_offline_action", alwaysAllowOfflineAction ? 1 : 0);
        // Without network parameters both columns are left out. saveRow replaces the whole row, so
        // they then take the column defaults.
        if (networkParameters != null) {
            // Text, read back through parseInt with a fallback of 0.
            v.put("routing", String.valueOf(networkParameters.routing));
            // Stored as the text DatabaseManager.queryDevices matches on (String.valueOf).
            v.put("connection_status", String.valueOf(networkParameters.connected));
        }
        v.put("version_wifi", versionWifi);
        v.put("version_ble", versionBle);
        v.put("is_ir_enabled", isIrEnabled != null ? (isIrEnabled ? 1 : 0) : null);
        v.put("knock_timeout", knockTimeout);
        v.put("restrict_exit", restrictExit != null ? (restrictExit ? 1 : 0) : null);
        v.put("alarm", alarm != null ? (alarm ? 1 : 0) : null);
        v.put("buzzer", buzzer != null ? (buzzer ? 1 : 0) : null);
        v.put("open_speed_brake", openSpeedBrake != null ? (openSpeedBrake ? 1 : 0) : null);
        return v;
    }

    /**
     * Fills the fields from the API's device object (the keys are the column names). Fields the
     * object lacks keep their value. Returns true when it carried a uid.
     */
    @Override
    public boolean parse(JSONObject json) {
        // A null object changes nothing and answers false.
        if (json == null)
            return false;
        // Only uid decides the answer; every other key is optional.
        boolean ret = json.has("uid");
        if (ret) this.uid = json.optString("uid");
        if (json.has("loc_uid")) this.locUid = json.optString("loc_uid");
        // optNullableString turns a JSON null into Java null, where optString would give the text
        // "null".
        if (json.has("room_uid")) this.roomUid = optNullableString(json, "room_uid");
        if (json.has("desc")) this.desc = optNullableString(json, "desc");
        if (json.has("bluetooth_id")) this.bluetoothId = json.optString("bluetooth_id");
        if (json.has("origin")) this.origin = json.optString("origin");
        // bluetooth_key wins; origin_key is read only when bluetooth_key is absent.
        if (json.has("bluetooth_key")) this.bluetoothKey = json.optString("bluetooth_key");
        else if (json.has("origin_key")) this.bluetoothKey = json.optString("origin_key");
        if (json.has("random")) this.random = optNullableString(json, "random");
        if (json.has("uuid")) this.uuid = json.optString("uuid");
        // Read after uuid, so beacon_uuid wins when both are present; major and minor follow the
        // same order.
        if (json.has("beacon_uuid")) this.uuid = json.optString("beacon_uuid");
        if (json.has("major")) this.major = json.optString("major");
        if (json.has("beacon_major")) this.major = json.optString("beacon_major");
        if (json.has("minor")) this.minor = json.optString("minor");
        if (json.has("beacon_minor")) this.minor = json.optString("beacon_minor");
        if (json.has("external_uid")) this.externalUid = json.optString("external_uid");
        // An unknown code becomes NO_DEVICE rather than throwing.
        if (json.has("type")) this.type = DeviceType.valueOf(DeviceType.nameForCode(json.optInt("type")));
        if (json.has("original_type")) this.originalType = DeviceType.valueOf(DeviceType.nameForCode(json.optInt("original_type")));
        // Runs before the fallback below, so a JSON null kit_uid also makes the device its own kit
        // head; if uid is unknown as well, kitUid stays null.
        if (json.has("kit_uid")) this.kitUid = optNullableString(json, "kit_uid");
        // a device of no kit heads its own (ActionTask groups a room's devices by kit uid)
        if (this.kitUid == null) this.kitUid = this.uid;
        if (json.has("multi_index")) this.multiIndex = json.optInt("multi_index");
        if (json.has("is_undefined")) this.isUndefined = json.optBoolean("is_undefined");
        // optInt gives 0 for a value that is not a number.
        if (json.has("status")) this.status = json.optInt("status");
        if (json.has("temperature")) this.temperature = optDouble(json, "temperature");
        if (json.has("humidity")) this.humidity = optDouble(json, "humidity");
        if (json.has("last_change")) this.lastChange = optNullableString(json, "last_change");
        // optDouble gives NaN for null or non-numeric values, which means the battery is unknown.
        if (json.has("battery")) this.battery = json.optDouble("battery");
        if (json.has("opening")) this.opening = optInteger(json, "opening");
        if (json.has("lock_power")) this.lockPower = optInteger(json, "lock_power");
        if (json.has("power_consumption")) this.powerConsumption = optDouble(json, "power_consumption");
        if (json.has("speed")) this.speed = optInteger(json, "speed");
        // optInteger accepts numbers, booleans (as 1/0) and numeric text, and gives null for a
        // JSON null.
        if (json.has("timer")) this.timer = optInteger(json, "timer");
        if (json.has("lock_mode")) this.lockMode = optInteger(json, "lock_mode");
        if (json.has("checked")) this.checked = optNullableString(json, "checked");
        if (json.has("tx_power")) this.txpower = optInteger(json, "tx_power");
        if (json.has("notification")) this.notification = optBoolean(json, "notification");
        if (json.has("climate")) this.climate = optNullableString(json, "climate");
        if (json.has("thermostat_enabled")) this.thermostatEnabled = optBoolean(json, "thermostat_enabled");
        if (json.has("siren")) this.siren = optBoolean(json, "siren");
        if (json.has("siren_seconds_active")) this.sirenSecondsActive = optInteger(json, "siren_seconds_active");
        if (json.has("motion")) this.motion = optBoolean(json, "motion");
        if (json.has("last_picture")) this.lastPicture = optNullableString(json, "last_picture");
        if (json.has("last_picture_datetime")) this.lastPictureDatetime = optNullableString(json, "last_picture_datetime");
        if (json.has("thermostat_mode")) this.thermostatMode = optInteger(json, "thermostat_mode");
        if (json.has("thermostat_automatic")) this.thermostatAutomatic = optBoolean(json, "thermostat_automatic");
        if (json.has("temperature_home")) this.temperatureHome = optDouble(json, "temperature_home");
        if (json.has("temperature_away")) this.temperatureAway = optDouble(json, "temperature_away");
        if (json.has("temperature_freeze")) this.temperatureFreeze = optDouble(json, "temperature_freeze");
        if (json.has("button_type")) this.buttonType = ButtonType.valueOf(ButtonType.nameForCode(json.optInt("button_type")));
        if (json.has("beacon")) this.beacon = optBoolean(json, "beacon");
        if (json.has("sensibility")) this.sensibility = optDouble(json, "sensibility");
        if (json.has("motion_sensibility")) this.motionSensibility = optInteger(json, "motion_sensibility");
        if (json.has("audio_gain")) this.audioGain = optInteger(json, "audio_gain");
        if (json.has("audio_volume")) this.audioVolume = optInteger(json, "audio_volume");
        if (json.has("version")) this.version = optNullableString(json, "version");
        if (json.has("update_version")) this.updateVersion = optNullableString(json, "update_version");
        // The value is used as an ordinal: 5 gives UPDATED, while -1 or 9 give NONE.
        if (json.has("update_status")) {
            int s = json.optInt("update_status");
            this.updateStatus = s >= 0 && s < UpdateStatus.values().length ? UpdateStatus.values()[s] : UpdateStatus.NONE;
        }
        if (json.has("update_percent")) this.updatePercent = json.optInt("update_percent");
        if (json.has("communication_method")) this.communicationMethod = json.optInt("communication_method");
        if (json.has("remote")) this.remote = optBoolean(json, "remote");
        if (json.has("last_consumption_change")) this.lastConsumptionChange = optNullableString(json, "last_consumption_change");
        if (json.has("stream_minutes")) this.streamMinutes = optInteger(json, "stream_minutes");
        if (json.has("is_flashing")) this.isFlashing = json.optBoolean("is_flashing");
        if (json.has("video_record_seconds")) this.videoRecordSeconds = optInteger(json, "video_record_seconds");
        if (json.has("video_recordings_remaining")) this.videoRecordingsRemaining = optInteger(json, "video_recordings_remaining");
        if (json.has("stream_minutes_remaining")) this.streamMinutesRemaining = optDouble(json, "stream_minutes_remaining");
        // a hub's settings list draws its stream minutes, audio levels and motion sensibility, which a row may lack (0 as the schema's other counts)
        if (this.streamMinutesRemaining == null) this.streamMinutesRemaining = 0.0;
        // These defaults run on every parse, whether or not the keys were present, so after parse
        // none of the four fields is null.
        if (this.motionSensibility == null) this.motionSensibility = 0;
        if (this.audioGain == null) this.audioGain = 0;
        if (this.audioVolume == null) this.audioVolume = 0;
        if (json.has("video_views_remaining")) this.videoViewsRemaining = optInteger(json, "video_views_remaining");
        if (json.has("ble_inhibition_uid")) this.bleInhibitionUid = optNullableString(json, "ble_inhibition_uid");
        if (json.has("timezone_seconds")) this.timezoneSeconds = optInteger(json, "timezone_seconds");
        if (json.has("temperature_manual")) this.temperatureManual = optDouble(json, "temperature_manual");
        if (json.has("version_central")) this.versionCentral = optNullableString(json, "version_central");
        if (json.has("is_local")) this.isLocal = json.optBoolean("is_local");
        if (json.has("temperature_sleep")) this.temperatureSleep = optDouble(json, "temperature_sleep");
        if (json.has("last_manual_temperature_change")) this.lastManualTemperatureChange = optNullableString(json, "last_manual_temperature_change");
        if (json.has("disable_control_access")) this.disableControlAccess = optBoolean(json, "disable_control_access");
        if (json.has("checked_datetime")) this.checkedDatetime = optNullableString(json, "checked_datetime");
        // optInt gives 0 for a null or non-numeric muted.
        if (json.has("muted")) this.muted = json.optInt("muted");
        if (json.has("activate_movement_brains")) this.activateMovementBrains = optBoolean(json, "activate_movement_brains");
        if (json.has("is_main_loc_consumption")) this.isMainLocConsumption = optBoolean(json, "is_main_loc_consumption");
        if (json.has("wlan_ssid")) this.wlanSSID = optNullableString(json, "wlan_ssid");
        if (json.has("calibrated")) this.calibrated = optBoolean(json, "calibrated");
        if (json.has("public_ip")) this.publicIp = optNullableString(json, "public_ip");
        if (json.has("is_testing")) this.isTesting = optBoolean(json, "is_testing");
        if (json.has("installation_notes")) this.installationNotes = optNullableString(json, "installation_notes");
        if (json.has("access_type")) this.accessType = AccessType.valueOf(AccessType.nameForCode(json.optInt("access_type")));
        if (json.has("access_type_ask_always")) this.accessTypeAskAlways = optBoolean(json, "access_type_ask_always");
        if (json.has("last_activity")) this.lastActivity = optNullableString(json, "last_activity");
        if (json.has("access_level")) this.accessLevel = optInteger(json, "access_level");
        if (json.has("access_entry_walk")) this.accessEntryWalk = AccessMode.valueOf(AccessMode.nameForCode(json.optInt("access_entry_walk")));
        if (json.has("access_exit_walk")) this.accessExitWalk = AccessMode.valueOf(AccessMode.nameForCode(json.optInt("access_exit_walk")));
        if (json.has("access_entry_vehicle")) this.accessEntryVehicle = AccessMode.valueOf(AccessMode.nameForCode(json.optInt("access_entry_vehicle")));
        if (json.has("access_exit_vehicle")) this.accessExitVehicle = AccessMode.valueOf(AccessMode.nameForCode(json.optInt("access_exit_vehicle")));
        if (json.has("access_usage_count")) this.accessUsageCount = optInteger(json, "access_usage_count");
        if (json.has("video_resolution")) this.videoResolution = VideoResolution.valueOf(VideoResolution.nameForCode(json.optInt("video_resolution")));
        if (json.has("is_barrier")) this.isBarrier = optBoolean(json, "is_barrier");
        if (json.has("extender")) this.extender = optInteger(json, "extender");
        if (json.has("access_usage_notification")) this.accessUsageNotification = json.optBoolean("access_usage_notification");
        if (json.has("synchronized_nfc_cards")) this.synchronizedNFCCards = optBoolean(json, "synchronized_nfc_cards");
        if (json.has("always_allow_offline_action")) this.alwaysAllowOfflineAction = json.optBoolean("always_allow_offline_action");
        if (json.has("version_wifi")) this.versionWifi = optNullableString(json, "version_wifi");
        if (json.has("version_ble")) this.versionBle = optNullableString(json, "version_ble");
        if (json.has("is_ir_enabled")) this.isIrEnabled = optBoolean(json, "is_ir_enabled");
        if (json.has("knock_timeout")) this.knockTimeout = optInteger(json, "knock_timeout");
        if (json.has("restrict_exit")) this.restrictExit = optBoolean(json, "restrict_exit");
        if (json.has("alarm")) this.alarm = optBoolean(json, "alarm");
        if (json.has("buzzer")) this.buzzer = optBoolean(json, "buzzer");
        if (json.has("open_speed_brake")) this.openSpeedBrake = optBoolean(json, "open_speed_brake");
        if (json.has("room_name")) this.roomName = optNullableString(json, "room_name");
        // Network data is read only when one of the two keys is present, so a partial update keeps
        // the parameters already held.
        if (json.has("connection_status") || json.has("network_parameters")) {
            if (this.networkParameters == null)
                this.networkParameters = new NetworkParameters();
            // The top-level key is applied first; network_parameters is parsed after it and may
            // override connected and online.
            if (json.has("connection_status")) {
                Boolean connected = optBoolean(json, "connection_status");
                // A null or unreadable connection_status counts as not connected.
                this.networkParameters.connected = connected != null && connected;
                this.networkParameters.online = this.networkParameters.connected;
            }
            // optJSONObject gives null when the key is absent or not an object, and
            // NetworkParameters.parse then returns without changes.
            this.networkParameters.parse(json.optJSONObject("network_parameters"));
        }
        return ret;
    }

    /** The API's device object for this device (the keys are the column names). */
    @Override
    public JSONObject toJSONObject() {
        // Starts from toContentValues, so the keys equal the column names, then overwrites the
        // columns the row keeps as text or 1/0 with JSON numbers and booleans.
        JSONObject json = new JSONObject();
        ContentValues values = toContentValues();
        try {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // A null value becomes JSONObject.NULL so the key is still sent; parse reads such
                // a key back as null.
                json.put(key, value == null ? JSONObject.NULL : value);
            }
            json.put("type", type != null ? type.code : JSONObject.NULL);
            json.put("original_type", originalType != null ? originalType.code : JSONObject.NULL);
            // status is text in the row but a number here; is_undefined, is_local and is_flashing
            // become JSON booleans instead of "true" text.
            json.put("status", status);
            json.put("is_undefined", isUndefined);
            json.put("is_local", isLocal);
            json.put("is_flashing", isFlashing);
            // battery == battery is false only for NaN, so an unknown battery stays as the NULL
            // put above.
            if (battery == battery)
                json.put("battery", battery);
            // Each nullable Boolean replaces its row form with a JSON boolean only when it is set;
            // a null one keeps the NULL from the row values.
            if (remote != null) json.put("remote", remote.booleanValue());
            if (beacon != null) json.put("beacon", beacon.booleanValue());
            if (notification != null) json.put("notification", notification.booleanValue());
            if (thermostatEnabled != null) json.put("thermostat_enabled", thermostatEnabled.booleanValue());
            if (thermostatAutomatic != null) json.put("thermostat_automatic", thermostatAutomatic.booleanValue());
            if (siren != null) json.put("siren", siren.booleanValue());
            if (motion != null) json.put("motion", motion.booleanValue());
            if (disableControlAccess != null) json.put("disable_control_access", disableControlAccess.booleanValue());
            if (isMainLocConsumption != null) json.put("is_main_loc_consumption", isMainLocConsumption.booleanValue());
            if (calibrated != null) json.put("calibrated", calibrated.booleanValue());
            if (isTesting != null) json.put("is_testing", isTesting.booleanValue());
            if (isBarrier != null) json.put("is_barrier", isBarrier.booleanValue());
            if (synchronizedNFCCards != null) json.put("synchronized_nfc_cards", synchronizedNFCCards.booleanValue());
            if (isIrEnabled != null) json.put("is_ir_enabled", isIrEnabled.booleanValue());
            if (restrictExit != null) json.put("restrict_exit", restrictExit.booleanValue());
            if (alarm != null) json.put("alarm", alarm.booleanValue());
            if (buzzer != null) json.put("buzzer", buzzer.booleanValue());
            if (openSpeedBrake != null) json.put("open_speed_brake", openSpeedBrake.booleanValue());
            if (activateMovementBrains != null) json.put("activate_movement_brains", activateMovementBrains.booleanValue());
            if (accessTypeAskAlways != null) json.put("access_type_ask_always", accessTypeAskAlways.booleanValue());
            json.put("access_usage_notification", accessUsageNotification);
            json.put("always_allow_offline_action", alwaysAllowOfflineAction);
            // The row has no update status, so it is added here as its ordinal, which parse reads
            // back; a null status goes out as 0, which is NONE.
            json.put("update_status", updateStatus != null ? updateStatus.ordinal() : 0);
            json.put("update_percent", updatePercent);
            // room_name is not in the row, so it is added only when known.
            if (roomName != null) json.put("room_name", roomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only "true" in any case, or "1", is true; null, "yes" or "2" are false.
     */
    private static boolean parseBool(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * parseInteger with a default: parseInt("x", 0) is 0 and parseInt("4.9", 0) is 4.
     */
    private static int parseInt(String value, int fallback) {
        Integer parsed = parseInteger(value);
        return parsed != null ? parsed : fallback;
    }

    /**
     * Accepts "true"/"false" as 1/0 and any number text, truncated toward zero: "3.7" gives 3 and
     * "-2.5" gives -2. Other text, or null, gives null.
     */
    private static Integer parseInteger(String value) {
        if (value == null)
            return null;
        if ("true".equalsIgnoreCase(value))
            return 1;
        if ("false".equalsIgnoreCase(value))
            return 0;
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null.
     */
    private static String optNullableString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Booleans give 1 or 0 and numbers are truncated (12.9 gives 12). Any other value goes through
     * parseInteger, so "7" gives 7 and "abc" gives null.
     */
    private static Integer optInteger(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        Object value = json.opt(key);
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Number)
            return ((Number) value).intValue();
        return parseInteger(String.valueOf(value));
    }

    /**
     * optDouble gives NaN for text that is not a number; that is mapped to null so nullable fields
     * stay unset.
     */
    private static Double optDouble(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        double value = json.optDouble(key);
        return Double.isNaN(value) ? null : value;
    }

    /**
     * Accepts a boolean, a number (nonzero is true) or text through parseBool; a JSON null or a
     * missing key gives null.
     */
    private static Boolean optBoolean(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        Object value = json.opt(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        return parseBool(String.valueOf(value));
    }

    /* ************************************************************************************
     * Cache
     */

    private void saveRow(SQLiteDatabase db) {
        // CONFLICT_REPLACE makes this an insert-or-replace of the whole row, so columns missing
        // from the values take their defaults. Every caller holds MainApplication.lock around it.
        db.insertWithOnConflict("device", null, toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        // Interface rows are written only when network parameters exist; with none, rows written
        // earlier are left as they are.
        if (networkParameters != null) {
            for (ContentValues values : networkParameters.toContentValues2(uid))
                db.insertWithOnConflict("network_parameters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Stores this device in the "device" table (replacing its row). */
    public void cache(Context context) {
        // An interrupted wait for the lock skips the write and is only logged.
        try {
            MainApplication.lock.acquire();
            try {
                saveRow(DatabaseHelper.getInstance(context).getWritableDatabase());
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores this device and tells the screens showing it that it changed (broadcast on its uid).
     */
    public void cacheSync(Context context) throws InterruptedException {
        // Unlike cache, an interrupted wait is thrown to the caller. The broadcast goes out only
        // after the row is written and the lock released.
        MainApplication.lock.acquire();
        try {
            saveRow(DatabaseHelper.getInstance(context).getWritableDatabase());
        } finally {
            MainApplication.lock.release();
        }
        Intent intent = new Intent(BROADCAST_CHANGE_VERIFIED);
        intent.putExtra("uid", uid);
        intent.putExtra("change", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Removes this device (and its network interfaces) from the database. */
    public void deleteFromCache(Context context) {
        try {
            MainApplication.lock.acquire();
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                // Both tables are keyed by the device uid; the two deletes run under the lock but
                // not in one transaction.
                db.delete("device", "uid=?", new String[]{uid});
                db.delete("network_parameters", "uid=?", new String[]{uid});
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops a device the API no longer knows: its pending requests are cancelled and its row is
     * deleted.
     */
    public void delete(Context context, RequestQueue queue) {
        // Cancels queued Volley requests tagged with the uid, as actionMobile, apiUpdate and
        // loadDeviceInfo tag theirs, before the rows are deleted.
        if (queue != null && uid != null)
            queue.cancelAll(uid);
        deleteFromCache(context);
    }

    /** Blanks the stored Bluetooth key (the key was refused). */
    public void removeBluetoothKey(Context context) {
        // The key is blank in memory at once; ClearBluetoothKeyTask changes the stored row on a
        // new thread, and this call does not wait for it.
        this.bluetoothKey = "";
        new Thread(new ClearBluetoothKeyTask(context, this)).start();
    }

    /** The random of the stored row, as bytes (null when there is none). */
    public byte[] getRandomFromDB(Context context) {
        // Reads the stored column, not the random field, so it answers what the last cache wrote.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("device", new String[]{"random"}, "uid=?", new String[]{uid}, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                String stored = cursor.getString(0);
                // An empty stored value is treated like NULL.
                if (stored == null || stored.isEmpty())
                    return null;
                return hexToBytes(stored);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Two hex digits per byte: "0aff" gives {0x0A, 0xFF}. An odd final digit is ignored, and a
     * non-hex pair throws NumberFormatException.
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /** Reads this device's network interfaces from the "network_parameters" table. */
    public void loadNetworkParameters(Context context) {
        // Reads the interface rows of this uid; with none, the current networkParameters,
        // including anything parse set, is left as it was.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cur = db.query("network_parameters", null, "uid=?", new String[]{uid}, null, null, null);
        ArrayList<NetworkParameters.InterfaceConfig> configs = new ArrayList<>();
        try {
            while (cur.moveToNext()) {
                int index = cur.getColumnIndex("network_type");
                String networkType = index >= 0 ? cur.getString(index) : null;
                // Same name-to-code mapping as NetworkParameters.parse, so an unknown or NULL
                // network_type is 1.
                NetworkParameters.InterfaceConfig config = new NetworkParameters.InterfaceConfig(
                        "ETH".equalsIgnoreCase(networkType) ? 2 : "WLAN".equalsIgnoreCase(networkType) ? 3 : 1);
                index = cur.getColumnIndex("active");
                // Only an active value of exactly 1 counts as active.
                config.active = index >= 0 && cur.getInt(index) == 1;
                index = cur.getColumnIndex("ssid");
                config.ssid = index >= 0 ? cur.getString(index) : null;
                configs.add(config);
            }
        } finally {
            cur.close();
        }
        if (configs.isEmpty())
            return;
        if (networkParameters == null)
            networkParameters = new NetworkParameters();
        // Only the interface list is replaced; connected and routing keep the values read from the
        // device row.
        networkParameters.interfaces = configs.toArray(new NetworkParameters.InterfaceConfig[0]);
    }

    /* ************************************************************************************
     * Relations
     */

    /** The kit (parent) this device belongs to, or null. */
    public Device getParent(Context context) {
        // An empty kit uid, or one equal to this uid (a kit head, as parse sets it), means there
        // is no parent.
        if (kitUid == null || kitUid.isEmpty() || kitUid.equals(uid))
            return null;
        return getDevice(context, kitUid);
    }

    /** Stored devices of this device's kit. */
    public List<Device> getChildren(Context context) {
        if (uid == null)
            return new ArrayList<>();
        // A kit head's own row also has kit_uid equal to its uid, so it is removed from the result
        // below.
        List<Device> children = queryDevices(context, "d.kit_uid=?", new String[]{uid});
        ArrayList<Device> result = new ArrayList<>();
        for (Device child : children) {
            if (!uid.equals(child.uid))
                result.add(child);
        }
        return result;
    }

    /** The devices of a list that belong to this device's kit. */
    public List<Device> getChildren(List<Device> devices) {
        ArrayList<Device> result = new ArrayList<>();
        if (devices == null)
            return result;
        for (Device device : devices) {
            // The same rule as the database version, applied to a list in memory: the head itself
            // is left out.
            if (uid != null && uid.equals(device.kitUid) && !uid.equals(device.uid))
                result.add(device);
        }
        return result;
    }

    /**
     * Runs a fresh database query on every call.
     */
    public List<Device> getChildrenFilteredbyType(Context context, DeviceType filterType) {
        ArrayList<Device> result = new ArrayList<>();
        for (Device child : getChildren(context)) {
            if (child.type == filterType)
                result.add(child);
        }
        return result;
    }

    public boolean hasChildType(Context context, DeviceType childType) {
        return !getChildrenFilteredbyType(context, childType).isEmpty();
    }

    /** The room this device is in (null when it is not stored). */
    public Room getRoom(Context context) {
        return Room.getByUid(context, roomUid);
    }

    /** Position of this device's group in the device lists. */
    public int getItemPosition() {
        return getItemPosition(type);
    }

    public boolean isBrain() {
        // Checks only the current type, while resolveCommunicationMethod finds brains by
        // original_type.
        return type == DeviceType.ACTIVE_BRAIN;
    }

    public boolean isGobytouch() {
        // True for TemperatureDevice and its subclasses; createFromType builds a TemperatureDevice
        // for the THERMOSTAT type.
        return this instanceof TemperatureDevice;
    }

    /** Whether this device can be commanded from outside its Bluetooth range. */
    public boolean isRemote() {
        // A null remote counts as not remote, which makes resolveCommunicationMethod pick
        // Bluetooth.
        return remote != null && remote;
    }

    public boolean isCalibrated() {
        // A null calibrated counts as calibrated; only an explicit false does not.
        return calibrated == null || calibrated;
    }

    /** A battery level under 20 percent. */
    public boolean hasLowBattery() {
        // An unknown (NaN) battery is never low; 19.5 is low and 20 is not.
        return !Double.isNaN(battery) && battery < 20;
    }

    public boolean hasPendingFWUpdate() {
        // The text "null" counts as no update, and a null installed version differs from any
        // offered one.
        return updateVersion != null && !updateVersion.isEmpty() && !"null".equals(updateVersion)
                && !updateVersion.equals(version);
    }

    /**
     * True when the device has not been heard of for over a day (its checked_datetime is older),
     * or was never checked.
     */
    public boolean lostSignal(Context context) {
        // Falls back to lastActivity; with neither time known, or with text that does not parse,
        // it answers false.
        String reference = checkedDatetime != null ? checkedDatetime : lastActivity;
        if (reference == null || reference.isEmpty() || "null".equals(reference))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        try {
            // Replacing 'T' lets the form with a T between date and time parse with the same
            // pattern.
            Date date = format.parse(reference.replace('T', ' '));
            // Only strictly more than 24 hours counts; exactly one day does not.
            return System.currentTimeMillis() - date.getTime() > TimeUnit.DAYS.toMillis(1);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The number that follows the default description of this kind among the stored devices of
     * the location ("Plug 2" is index 2).
     */
    public int getDescIndex(Context context) {
        // Example: with "Plug", "Plug 3" and "Plug lamp" stored in the location and a base of
        // "Plug", the bare name counts as 1, "Plug 3" as 3, and "Plug lamp" is skipped, so the
        // answer is 4. Every device of the location is checked, whatever its kind, and no match
        // gives 1.
        String base = getDefaultDesc(context);
        int max = 0;
        // A null locUid is queried as the empty string.
        for (Device device : queryDevices(context, "d.loc_uid=?", new String[]{locUid == null ? "" : locUid})) {
            if (device.desc != null && device.desc.startsWith(base)) {
                String rest = device.desc.substring(base.length()).trim();
                if (rest.isEmpty()) {
                    max = Math.max(max, 1);
                } else {
                    try {
                        max = Math.max(max, Integer.parseInt(rest));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return max + 1;
    }

    /** Description given to a new device of this kind. */
    public String getDefaultDesc(Context context) {
        return getDeviceName(context);
    }

    /* ************************************************************************************
     * Capabilities and presentation (kinds override)
     */

    @Override
    public int getDeviceIcon() {
        return R.drawable.dispositivo_plug;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        return getDeviceIcon();
    }

    @Override
    public String getFunction(Context context) {
        return getDeviceName(context);
    }

    @Override
    public String getDeviceName(Context context) {
        // The base answers the enum name, such as "PLUG"; a null type gives "".
        return type != null ? type.name() : "";
    }

    /** Text of the current status (kinds override). */
    public String getDeviceStatus(Context context) {
        return "";
    }

    /** Events a trigger can watch on this kind: text to event code. */
    public HashMap<String, Integer> getEvents(Context context) {
        return new HashMap<>();
    }

    /** Actions a trigger can run on this kind: text to action code. */
    public HashMap<String, Integer> getActions(Context context) {
        return new HashMap<>();
    }

    /** Types this device may be set up as, for the setup category given. */
    public DeviceType[] getAllowedTypes(int category) {
        // The base allows only the current type, whatever the category; a null type allows none.
        return type != null ? new DeviceType[]{type} : new DeviceType[0];
    }

    /** Names of getAllowedTypes(category), in the same order. */
    public List<String> getAllowedTypes(Context context, int category) {
        ArrayList<String> names = new ArrayList<>();
        // Each name comes from a throwaway sample of the type, through getFunctionDescription.
        for (DeviceType allowed : getAllowedTypes(category))
            names.add(getFunctionDescription(context, allowed));
        return names;
    }

    /** Icons of getAllowedTypes(category), in the same order. */
    public Drawable[] getAllowedTypesIcons(Context context, int category) {
        DeviceType[] allowed = getAllowedTypes(category);
        Drawable[] icons = new Drawable[allowed.length];
        for (int i = 0; i < allowed.length; i++)
            icons[i] = context.getDrawable(getDeviceIcon(allowed[i]));
        return icons;
    }

    public ButtonType[] getAllowedButtonTypes() {
        return new ButtonType[0];
    }

    public ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    /** Names of getAllowedButtonTypes(), in the same order. */
    public List<String> getAllowedButtonTypesDesc(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (ButtonType allowed : getAllowedButtonTypes())
            names.add(getButtonType(context, allowed));
        return names;
    }

    /** Fills a row of the device lists (kinds override). */
    public void buildUI(Context context, RecyclerView.ViewHolder holder) {
    }

    /** Whether device may be grouped under this one as parent. */
    public boolean isDeviceGroupable(Context context, Device device) {
        return false;
    }

    /** Whether this device can head a group of devices. */
    public boolean checkMakeGroup(Context context) {
        return false;
    }

    public boolean supportsAutoConnect() {
        return false;
    }

    public boolean needsCheckActivityRecognition() {
        return false;
    }

    /** Transmit power for an antenna size (kinds with a beacon override). */
    public int getTxPowerValue(AntennaSize size, boolean extended) {
        // Example: MEDIUM gives 50, or 70 with the extender; SMALL gives 27 or 40; LARGE, through
        // default, gives 90 or 100.
        switch (size) {
            case SMALL:
                return extended ? 40 : 27;
            case MEDIUM:
                return extended ? 70 : 50;
            default:
                return extended ? 100 : 90;
        }
    }

    /** OTA profile of this device's radio module. */
    public DeviceProfile getOTAProtocol() {
        // A new profile object is returned on every call.
        return new ota.ble.OtaProfile();
    }

    @Override public SupportLevel supportsWifiVersion() { return SupportLevel.NOT_SUPPORTED; }
    @Override public SupportLevel supportsRemoteOTAUpdates() { return SupportLevel.NOT_SUPPORTED; }
    @Override public SupportLevel supportsLocalOTAUpdates() { return SupportLevel.NOT_SUPPORTED; }
    @Override public SupportLevel supportsNetworkSettings() { return SupportLevel.NOT_SUPPORTED; }
    @Override public SupportLevel supportsWidget() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsAccelerometer() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsAccessLevels() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsActivityRecognitionSetting() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsAdvancedSettings() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsAlarm() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsBatteryAlert() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsBatteryRead() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsBeacon() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsBleReset() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsBrainReset() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsButtonType() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsCalibration() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsCalibrationAlert() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsCameraMotionDetection() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsCentralVersion() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsCheckPermissions() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsClockins() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsConsumption() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsControlAccessDisable() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsDeviceActivity() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsDirectionMode() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsDisableTimer() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsDoubleStateButton() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsEasyLockPower() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsEntryExitSetting() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsExtender() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsFactoryReset() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsGowayLockConfiguration() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsIconStatus() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsInhibitionDetection() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsKnockTest() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsKnockTimeoutConfiguration() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsLimitedAccessControl() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsLocalize() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsLostSignalAlert() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsMovementConfiguration() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsNFCListUpdate() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsNotifications() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsOTAUpdates() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsProximityChange() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsPushButton() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsRemainingUses() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsRemainingUsesAlert() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsRemote() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsRemovePermissions() { return SupportLevel.NOT_SUPPORTED; }
    /** A replacement resets the old device to factory (DeviceSetupPresenter.resetAndSaveDevice): kinds that support that. */
    public SupportLevel supportsReplacement() { return supportsFactoryReset(); }
    public SupportLevel supportsStatusInfo() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsStream() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsTemporaryTrigger() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsTimer() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsToggleableBeacon() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsTripleStateButton() { return SupportLevel.NOT_SUPPORTED; }
    public SupportLevel supportsUpdateTime() { return SupportLevel.NOT_SUPPORTED; }

    /* ************************************************************************************
     * Actions
     */

    /**
     * False when the device may not act now: it is still undefined, or the signed-in user has no
     * access to its location any more.
     */
    public boolean checkActionCanBeExecuted(Context context) {
        if (isUndefined)
            return false;
        // A device with no location skips the permission check and may act.
        return locUid == null || LocationPermissions.of(Location.getPermissionTypeLocation(context, locUid)).granted;
    }

    /**
     * How to reach the device now: 2 over Bluetooth for a device that is not remote; for a remote
     * one, with Internet, 1 over the API when it (or an active brain of its location, or for a
     * GowayLock a connected hub) is online, else 1 for guests and 2 for the others; without
     * Internet 2. The answer is kept in communicationMethod.
     */
    public int getCommunicationMethod(Context context) {
        // Every call resolves again and overwrites the stored method, which can mean several
        // database queries.
        this.communicationMethod = resolveCommunicationMethod(context);
        return this.communicationMethod;
    }

    private int resolveCommunicationMethod(Context context) {
        // The checks run in this order and the first that decides wins. Not remote, then no
        // Internet, both give Bluetooth. Then this device's own connection, an online brain, and
        // for a GowayLock a connected hub all give the API. Last comes the user's permission type.
        if (!isRemote())
            return COMMUNICATION_BLUETOOTH;
        // Without Internet even a remote device goes over Bluetooth.
        if (!database.CalendarUtils.isInternetAvailable(context))
            return COMMUNICATION_BLUETOOTH;
        // This device's own connection is checked before any database lookup.
        if (networkParameters != null && networkParameters.connected)
            return COMMUNICATION_API;
        Location location = locUid != null ? Location.getLocation(context, locUid) : null;
        // A location that is not stored locally means Bluetooth.
        if (location == null)
            return COMMUNICATION_BLUETOOTH;
        // Brains are found by original_type, so a brain set up as another type still counts;
        // status 1 is taken as online.
        for (Device brain : queryDevices(context, "d.original_type=? AND d.loc_uid=?",
                new String[]{String.valueOf(DeviceType.ACTIVE_BRAIN.code), locUid})) {
            if (brain.status == 1)
                return COMMUNICATION_API;
        }
        // Only a GowayLock can reach the API through a connected hub of its location.
        if (this instanceof GowayLock) {
            for (Device hub : queryDevices(context, "d.original_type=? AND d.loc_uid=?",
                    new String[]{String.valueOf(DeviceType.EFR32_EASY_INTEGRATION.code), locUid})) {
                if (hub.networkParameters != null && hub.networkParameters.connected)
                    return COMMUNICATION_API;
            }
        }
        try {
            // Guests get the API and other permission types get Bluetooth; if reading the
            // permission throws, the API is used.
            return Location.UserSettings.PermissionType.GUEST.equals(location.userSettings.getPermissionTypeOrGuest())
                    ? COMMUNICATION_API : COMMUNICATION_BLUETOOTH;
        } catch (Exception e) {
            e.printStackTrace();
            return COMMUNICATION_API;
        }
    }

    /**
     * Whether an action that fails over one method may be retried over the other: only when the
     * other is usable (a remote device for the API, a known key for Bluetooth).
     */
    public boolean actionRetry(Context context, int method) {
        // method is the one that failed. Example: an API failure may be retried over Bluetooth
        // only with a non-empty key, and a Bluetooth failure over the API only when the device is
        // remote; any other value never retries.
        if (method == COMMUNICATION_API)
            return bluetoothKey != null && !bluetoothKey.isEmpty();
        if (method == COMMUNICATION_BLUETOOTH)
            return isRemote();
        return false;
    }

    /**
     * Tells the API about a change made over Bluetooth: "device/action_mobile" with the uid and
     * the current value of field.
     */
    public void actionMobile(Context context, String field) {
        // The value is taken from toJSONObject, so field must be a column name:
        // actionMobile(context, "status") sends the status as text such as "1", and a null field
        // is sent as "".
        HashMap<String, String> params = new HashMap<>();
        Object value = toJSONObject().opt(field);
        params.put(field, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
        actionMobile(context, params);
    }

    /** As actionMobile(field) with the fields and values given. */
    public void actionMobile(final Context context, final HashMap<String, String> fields) {
        // The answer is ignored, and errors go to ApiRequest.
        String url = context.getString(R.string.api_url) + "/api/1.0/device/action_mobile";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new ApiRequest(context, "DEVICE_ACTION_MOBILE")) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {
                // uid is put after the given fields, so a "uid" entry among them is replaced.
                Map<String, String> params = new HashMap<>(fields);
                params.put("uid", uid);
                return params;
            }
        };
        // Tagged with the uid so delete can cancel it.
        request.setTag(uid);
        MainApplication.instance.enqueue(request);
    }

    /**
     * Sends the named fields of this device to "device/update"; the values are the ones this
     * object holds.
     */
    public void apiUpdate(Context context, String... fields) {
        // Passes a null callback, so the answer and errors reach ParseResponseListener and
        // ErrorCallbackRequest with no handler.
        apiUpdate(context, null, fields);
    }

    /** As apiUpdate(fields); callback gets the answer (or the error). */
    public void apiUpdate(final Context context, final ResultHandler callback, final String... fields) {
        // The values are taken now, when apiUpdate is called; getParams runs later on Volley's
        // thread, so changes made after this call are not sent.
        final JSONObject values = toJSONObject();
        // Brains use the brain endpoint, and every other kind uses device.
        String url = context.getString(R.string.api_url) + "/api/1.0/" + (isBrain() ? "brain" : "device") + "/update";
        StringRequest request = new StringRequest(Request.Method.POST, url, new ParseResponseListener(this, context, callback),
                new ErrorCallbackRequest(context, "DEVICE_UPDATE", callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                for (String field : fields) {
                    Object value = values.opt(field);
                    // A field with no value is sent as an empty string rather than left out.
                    params.put(field, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
                }
                return params;
            }
        };
        request.setTag(uid);
        MainApplication.instance.enqueue(request);
    }

    /**
     * Reloads this device from "device/info" and caches it; blocks up to 30 seconds.
     */
    public void loadDeviceInfo(Context context) {
        // 999 is the unset value; both listeners get statusResult to fill and to wake this thread.
        final int[] statusResult = {999};
        String url = context.getString(R.string.api_url) + "/api/1.0/" + (isBrain() ? "brain" : "device") + "/info?uid=" + uid;
        DeviceErrorAuthRequest request = new DeviceErrorAuthRequest(context, new DeleteOnErrorListener(context, this, statusResult),
                new DeviceInfoListener(context, this, statusResult), url);
        request.setTag(uid);
        // Enqueued while statusResult's monitor is held, so a listener that takes it to notify
        // cannot run before the wait, which releases it.
        synchronized (statusResult) {
            MainApplication.instance.enqueue(request);
            try {
                // Returns after the answer or after 30 seconds, whichever comes first;
                // statusResult is not read afterwards, so a timeout gives no error.
                statusResult.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reloads this device from "device/info"; semaphore is released once it is cached. */
    public void loadDeviceInfo(Context context, Semaphore semaphore) {
        // Does not block; the semaphore is the caller's way to wait.
        loadDeviceInfo(context, semaphore, null);
    }

    /** Reloads this device from "device/info"; callback gets it once it is cached. */
    public void loadDeviceInfo(Context context, ResultHandler callback) {
        loadDeviceInfo(context, null, callback);
    }

    /**
     * Does not block. On error DeleteErrorHandler runs before the semaphore is released; on
     * success CheckedDatetimeListener is given the semaphore.
     */
    private void loadDeviceInfo(final Context context, final Semaphore semaphore, final ResultHandler callback) {
        String url = context.getString(R.string.api_url) + "/api/1.0/" + (isBrain() ? "brain" : "device") + "/info?uid=" + uid;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new CheckedDatetimeListener(this, context, semaphore, callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new DeleteErrorHandler(Device.this, context, callback).onErrorResponse(error);
                        if (semaphore != null)
                            semaphore.release();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }
        };
        request.setTag(uid);
        MainApplication.instance.enqueue(request);
    }

    /**
     * Sends a Bluetooth order to this device; answers the broadcast action the order's result
     * comes on.
     */
    public String sendBleOrder(BleOrderSession session) {
        // The session always targets this device, and its service is set only when the caller left
        // it null. The returned action is what sensibilityChange registers its receiver for.
        session.device = this;
        if (session.bluetoothService == null)
            session.bluetoothService = mBluetoothLeService;
        return session.execute();
    }

    /**
     * Sends a progress step of a kit validation to the dialog showing it.
     */
    public void sendDialogUpdate(Context context, String message) {
        Intent intent = new Intent(BROADCAST_DIALOG_UPDATE);
        intent.putExtra("uid", uid);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Kit validation steps shared by all kinds: the device must be stored with a known key.
     * Kinds run their own steps after this one; step[0] tells where to resume.
     */
    public boolean validate(Context context, ContentValues values, int[] step) throws FailureDeviceActionException {
        // Throws before any broadcast when the uid or Bluetooth id is missing; otherwise it sends
        // one dialog step and answers true, leaving values and step untouched.
        if (uid == null || bluetoothId == null)
            throw new FailureDeviceActionException("Device not exists");
        // getBluetoothId() here is the inherited no-argument method, not the static one that takes
        // an address.
        sendDialogUpdate(context, "Validate " + getBluetoothId());
        return true;
    }

    /**
     * First steps of linking shared by the kinds: the device is validated over Bluetooth against
     * its room and its origin key is stored on the API. Kinds then configure and link it.
     */
    public void linkDevice(Context context, ConnectingDialogFragment dialog, int parameters) throws FailureDeviceActionException {
        // Validation must succeed before the origin key is sent, and any exception from either
        // step is wrapped in FailureDeviceActionException.
        try {
            com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager.getInstance(context)
                    .validateDevice(this, Room.getByUid(context, roomUid));
            com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context)
                    .updateOriginKey(uid, origin, bluetoothKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * Puts the device in (or out of) pairing mode over Bluetooth.
     */
    public void enablePairing(Context context, boolean enable) throws FailureDeviceActionException {
        // 1 enables and 0 disables; the reply is not read.
        gpioOrder(context, BleCommandSession.Action.PAIRING_ENABLE, enable ? 1 : 0);
    }

    /** Restarts the device over Bluetooth. */
    public void reboot(Context context) throws FailureDeviceActionException {
        try {
            // Bluetooth setup failures and GPIOrderManager errors both become
            // FailureDeviceActionException.
            GPIOrderManager.getInstance(context).reboot(this, 0);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
    }

    /** Presses the device's button (output index) over Bluetooth. */
    public void pressButton(Context context, int button) throws FailureDeviceActionException {
        try {
            GPIOrderManager.getInstance(context).write(this, button);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    /** Makes the device log an accelerometer event (kit validation step). */
    public void generateLogAccelerometer(Context context) throws FailureDeviceActionException {
        try {
            GPIOrderManager.getInstance(context).testIntegration(this, 0, BleCommandSession.Action.ACCELEROMETER);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
    }

    /** Reads the battery level over Bluetooth into battery and stores it. */
    public void readBattery(Context context) throws FailureDeviceActionException {
        // A missing reply, or one shorter than four bytes, fails.
        byte[] data = gpioOrder(context, BleCommandSession.Action.BATTERY, 0);
        if (data == null || data.length < 4)
            throw new FailureDeviceActionException("Failed to read battery");
        // The first four bytes are read big-endian and only the low 16 bits are kept: 00 00 00 5A
        // gives 90, and 00 01 00 64 gives 100.
        this.battery = java.nio.ByteBuffer.wrap(data).getInt() & 0xFFFF;
        cache(context);
    }

    /** Runs the device's main action (kinds with one override). */
    public void activate(Context context) throws FailureDeviceActionException {
        // The base has no action; enable inherits this unless a kind overrides one of them.
        throw new FailureDeviceActionException("Device has no action");
    }

    /** Enables the device (opens the access it controls); by default its main action. */
    public void enable(Context context) throws FailureDeviceActionException {
        activate(context);
    }

    /**
     * Sends a GPIO order with a 4-byte value to this device over the shared Bluetooth connection;
     * answers the payload of its reply.
     */
    private byte[] gpioOrder(Context context, BleCommandSession.Action action, int value) throws FailureDeviceActionException {
        // Bluetooth failing to initialise becomes FailureDeviceActionException before any order is
        // built.
        BluetoothSingleton singleton;
        try {
            singleton = BluetoothSingleton.getInstance(context);
        } catch (BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
        BleDevice session = new BleDevice(context);
        // The order reuses the singleton's GATT connection instead of opening its own.
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = action;
        // The value always travels as four bytes, so pairing's 1 and 0 are sent in the same width.
        session.data = BluetoothHelpers.encodeIntBytes(4, value);
        try {
            byte[] reply = singleton.sendOrder(session, this);
            // finishOrder ends the order once sendOrder has returned a reply or null.
            singleton.finishOrder(session);
            if (reply == null)
                return null;
            BleCommandSession response = new BleCommandSession(context);
            // A reply that parses as a command response yields its data; otherwise the raw bytes
            // are returned.
            return response.parseResponse(reply) ? response.data : reply;
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException
                | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException
                | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException
                | BluetoothManager.TimeNotConfigException e) {
            // The Bluetooth exception is handed to BluetoothHelpers.wrapUnknownError with the
            // singleton and session, and the result becomes the cause.
            throw new FailureDeviceActionException(BluetoothHelpers.wrapUnknownError(e, singleton, session, e));
        }
    }

    /**
     * Writes the beacon transmit power (extended: with the extender antenna) to the device over
     * Bluetooth and keeps the values; with updateApi they are also sent to "device/update".
     */
    public void setTxPower(Context context, boolean extended, Integer power, boolean updateApi) throws FailureDeviceActionException {
        // Without a power the MEDIUM value is used: 70 with the extender and 50 without.
        int value = power != null ? power : getTxPowerValue(AntennaSize.MEDIUM, extended);
        try {
            GPIOrderManager.getInstance(context).setTxPower(this, extended, value);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
        // The fields change only after the Bluetooth write succeeded, and they are cached before
        // the optional API update.
        this.txpower = value;
        this.extender = extended ? 1 : 0;
        cache(context);
        // Sends only tx_power and extender, from the values just set.
        if (updateApi)
            apiUpdate(context, "tx_power", "extender");
    }

    /**
     * Sends the location's NFC card list ("device/nfc/list") to the device over Bluetooth and
     * records on the API that the cards are synchronized.
     */
    public void updateNfcList(Context context) throws FailureDeviceActionException {
        // A failure of either the list fetch or the Bluetooth write leaves synchronizedNFCCards
        // untouched.
        com.sylemex.sentiolibrary.managers.DeviceManager manager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        app.data.PacketQueryResult cards;
        try {
            cards = manager.getNfcList(uid);
            GPIOrderManager.getInstance(context).updateNfcCardList(this, cards);
        } catch (Exception e) {
            throw new FailureDeviceActionException(e);
        }
        // Set and cached before the API is told; a failing API update below is only logged, so the
        // local flag can be true while the server's is not.
        this.synchronizedNFCCards = true;
        cache(context);
        try {
            manager.updateDeviceFields(uid, null, null, null, null, null, null, null, null, null, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the thermostat mode (0 off, 1 on and manual, 2 on and automatic): over the API when the
     * device is remote, falling back to Bluetooth when no answer comes (ModeErrorHandler), or over
     * Bluetooth directly. Blocks up to 30 seconds.
     */
    public void setMode(final Context context, final int mode) throws FailureDeviceActionException {
        // 0 is the unset value and 30 means the mode was applied.
        final int[] result = {0};
        int method = getCommunicationMethod(context);
        if (method == COMMUNICATION_NONE)
            throw new FailureDeviceActionException("Cannot communicate with device");
        // Both paths start while result's monitor is held, so neither the listener nor the timer
        // task can notify before the wait begins.
        synchronized (result) {
            if (method == COMMUNICATION_API) {
                JSONObject body = new JSONObject();
                try {
                    body.put("uid", uid);
                    body.put("thermostat_mode", mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        context.getString(R.string.api_url) + "/api/1.0/device/nostatus/action", body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The answer applies and caches the mode before waking the caller.
                                applyThermostatMode(mode);
                                cache(context);
                                synchronized (result) {
                                    result[0] = 30;
                                    result.notify();
                                }
                            }
                        }, new ModeErrorHandler(this, context, mode, result)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return authHeaders(context);
                    }
                };
                MainApplication.instance.enqueue(request);
            } else {
                // The Bluetooth path runs as a Timer task with no delay, off this thread, since
                // this thread is about to wait.
                new java.util.Timer().schedule(new SetModeBleTimerTask(this, context, mode, result), 0);
            }
            try {
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Anything but 30 after the wait, including a timeout, is a failure; an answer that
        // arrives later still applies and caches the mode.
        if (result[0] != 30)
            throw new FailureDeviceActionException("Failed setting mode");
    }

    /**
     * Sets the thermostat mode over Bluetooth (the programming state), then stores it and sends it
     * to the API.
     */
    public void setModeViaBLE(Context context, int mode) throws FailureDeviceActionException {
        // Order matters: the local fields change only after the device accepted the mode, then
        // they are cached, then sent to the API without waiting.
        try {
            GPIOrderManager.getInstance(context).writeProgrammingState(this, mode);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
        applyThermostatMode(mode);
        cache(context);
        // Only the two thermostat flags are sent, not a thermostat_mode value.
        apiUpdate(context, "thermostat_enabled", "thermostat_automatic");
    }

    private void applyThermostatMode(int mode) {
        // Example: mode 2 sets both flags true. A mode outside 0 to 2 leaves both unchanged.
        switch (mode) {
            case 0:
                this.thermostatEnabled = false;
                this.thermostatAutomatic = false;
                break;
            case 1:
                this.thermostatEnabled = true;
                this.thermostatAutomatic = false;
                break;
            case 2:
                this.thermostatEnabled = true;
                this.thermostatAutomatic = true;
                break;
            default:
                break;
        }
    }

    /**
     * Changes the sensibility over Bluetooth (SensibilityReceiver stores it and sends it to the
     * API). Blocks up to 30 seconds.
     */
    public void sensibilityChange(Context context, int sensibility) throws FailureDeviceActionException {
        // 999 is the unset value; SensibilityReceiver gets result to fill and to wake this thread.
        final int[] result = {999};
        broadcast.BroadcastHelper broadcastHelper = broadcast.BroadcastHelper.getInstance(context);
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 0x19; // SENSIBILITY_ADJUST
        // Four bytes, big-endian: 5 is sent as 00 00 00 05.
        session.data = java.nio.ByteBuffer.allocate(4).putInt(sensibility).array();
        synchronized (result) {
            // The receiver listens on the action string the order returns, and it is registered
            // while result's monitor is held.
            String id = sendBleOrder(session);
            broadcastHelper.registerReceiver(new SensibilityReceiver(sensibility, broadcastHelper, this, result),
                    new android.content.IntentFilter(id));
            try {
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A value still at 999 after 30 seconds, or after an interrupt, is a failure.
        if (result[0] == 999)
            throw new FailureDeviceActionException("Failed changing sensibility");
    }

    /**
     * Sends a weekly thermostat program to the device: over the API when it is remote, else over
     * Bluetooth.
     */
    public void updateSchedule(final Context context, final Schedule schedule) throws FailureDeviceActionException {
        // Both paths get retry true, so one failure may cross over to the other method once.
        int method = getCommunicationMethod(context);
        if (method == COMMUNICATION_API)
            updateScheduleAPI(context, schedule, true);
        else if (method == COMMUNICATION_BLUETOOTH)
            updateScheduleBLE(context, schedule, true);
        else
            throw new FailureDeviceActionException("Cannot communicate with device");
    }

    /**
     * Sends the program to "thermostat/programming/update"; blocks up to 30 seconds. With retry,
     * a failure is tried once more over Bluetooth when the device has a key.
     */
    public void updateScheduleAPI(final Context context, final Schedule schedule, boolean retry) throws FailureDeviceActionException {
        // 999 is unset and 30 is success; ErrorDelayRequest receives result for the failure side.
        final int[] result = {999};
        JSONObject body = schedule.toJson();
        try {
            // The uid is added to the schedule's own JSON, which is the whole body.
            body.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                context.getString(R.string.api_url) + "/api/1.0/thermostat/programming/update", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        synchronized (result) {
                            result[0] = 30;
                            result.notify();
                        }
                    }
                }, new ErrorDelayRequest(context, "THERMOSTAT_PROGRAMMING_UPDATE", result)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }
        };
        // Enqueued while result's monitor is held, so the response cannot notify before the wait.
        synchronized (result) {
            MainApplication.instance.enqueue(request);
            try {
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The fallback passes retry false, so the methods cross over at most once: the API fails,
        // a key is present, Bluetooth is tried, and if that fails too it throws.
        if (result[0] != 30) {
            if (retry && actionRetry(context, COMMUNICATION_API))
                updateScheduleBLE(context, schedule, false);
            else
                throw new FailureDeviceActionException("Failed updating schedule");
        }
    }

    /**
     * Writes the program to the device over Bluetooth (THERMOSTAT command). With retry, a failure
     * is tried once more over the API when the device is remote.
     */
    public void updateScheduleBLE(final Context context, final Schedule schedule, boolean retry) throws FailureDeviceActionException {
        // Any exception here, including Bluetooth failing to initialise, leads to the fallback or
        // the failure below.
        try {
            BluetoothSingleton singleton = BluetoothSingleton.getInstance(context);
            BleCommandSession order = new BleDevice(context);
            order.gatt = singleton.gatt;
            order.command = BleCommandSession.Command.THERMOSTAT;
            order.data = schedule.toBytes();
            // The reply of sendOrder is not checked; only an exception counts as a failure.
            singleton.sendOrder(order, this);
            singleton.finishOrder(order);
        } catch (Exception e) {
            e.printStackTrace();
            if (retry && actionRetry(context, COMMUNICATION_BLUETOOTH))
                updateScheduleAPI(context, schedule, false);
            else
                throw new FailureDeviceActionException("Failed updating schedule via BLE");
        }
    }

    /**
     * Factory reset over Bluetooth, recorded on the API (ResetFactoryRunnable); blocks up to 30
     * seconds.
     */
    public void resetFactory(Context context) throws FailureDeviceActionException {
        // 999 is the unset value; ResetFactoryRunnable gets statusResult to fill and notify.
        final int[] statusResult = {999};
        synchronized (statusResult) {
            // The thread starts while the monitor is held, so its notify cannot come before the
            // wait.
            new Thread(new ResetFactoryRunnable(context, this, statusResult)).start();
            try {
                statusResult.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (statusResult[0] == 999)
            throw new FailureDeviceActionException("Failed reset factory");
    }

    /**
     * Removes the permissions the device holds for the location's users ("delete users"), over
     * the API, falling back to Bluetooth (DeleteUsersRequest).
     */
    public void removePermissions(final Context context) throws FailureDeviceActionException {
        // 999 is unset. A Semaphore is used here instead of a monitor, so a release that comes
        // before tryAcquire is kept, not lost.
        final int[] statusResult = {999};
        final Semaphore done = new Semaphore(0);
        final broadcast.BroadcastHelper broadcastHelper = broadcast.BroadcastHelper.getInstance(context);
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("delete_users", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both listeners share statusResult and done; the error side falls back to Bluetooth.
        ActionPostRequest request = new ActionPostRequest(context, new DeleteUsersRequest(this, context, broadcastHelper, statusResult, done),
                new ActionUidResponseListener(this, broadcastHelper, statusResult, done, context),
                context.getString(R.string.api_url) + "/api/1.0/device/action", body);
        MainApplication.instance.enqueue(request);
        try {
            // The answer of tryAcquire is ignored; after up to 30 seconds only statusResult
            // decides success.
            done.tryAcquire(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (statusResult[0] == 999)
            throw new FailureDeviceActionException("Failed removing permissions");
    }

    /* ************************************************************************************
     * Parcelable (the API form travels, rebuilt into the right kind)
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The device travels as its JSON text, so only what toJSONObject carries survives;
        // screen-only fields such as children, history and thumbnail do not.
        dest.writeString(toJSONObject().toString());
    }

    /**
     * Rebuilt through parseJSON, so the receiving side gets the right kind again.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            try {
                return parseJSON(new JSONObject(source.readString()));
            } catch (JSONException | DeviceTypeNotSupportedException e) {
                e.printStackTrace();
                // Bad text gives a bare UnsupportedDevice with no type or uid rather than an
                // exception.
                return new UnsupportedDevice();
            }
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public String toString() {
        return "Device{uid=" + uid + ", type=" + type + ", desc=" + desc + "}";
    }
}
