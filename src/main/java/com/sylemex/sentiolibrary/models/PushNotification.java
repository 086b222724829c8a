/*
 * Parses a push payload into an action, a category, display text and, per action, a device and a
 * log entry, then forwards it to the app as local broadcasts. fromJson maps the numeric action and
 * the category string onto enums and fills device and log according to the action. broadcast
 * serializes both into intents, and restoreFromIntent reads them back on the receiving side.
 * toJson and the Parcel pair carry the same object in other forms, with the parcel read order tied
 * to writeToParcel.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.data.JsonModel;

import app.device.UnsupportedDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends JsonModel implements Parcelable
{
    /**
     * Set from the numeric "action" key; decides which parts of log_data fromJson reads.
     */
    public Action action;

    public String alert;

    public Category category;

    public String sound;

    public int code;

    public String message;

    public String msgUid;

    public String url;

    public LogEntry log;

    public Device device;

    public int protect;

    public int contentAvailable;

    /**
     * Trigger sent with the push; null when the payload has no trigger key.
     */
    public Trigger trigger;

    /**
     * Empty instance for fromJson or restoreFromIntent to fill; device and log stay null until
     * then.
     */
    public PushNotification ()
    {

    }

    /**
     * Always returns true and only prints JSON errors, so a malformed payload yields UNKNOWN
     * enums, empty strings, zeros and the default device and log.
     */
    @Override
    public boolean fromJson (JSONObject jsonObject)
    {
        try
        {
            jsonObject.toString (5);
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
        /**
         * Parsing of:
         *
         * Actions available {@link Action}
         */
        final int actionCode = jsonObject.optInt ("action");
        // Linear scan by code: an absent action reads as 0, and an unlisted code falls back to
        // UNKNOWN, so 305 becomes NFC_UPDATE_LIST and 999 becomes UNKNOWN.
        String actionName = "UNKNOWN";
        for (Action e : Action.values ())
        {
            if (e.code == actionCode)
            {
                actionName = e.name ();
                break;
            }
        }
        this.action = Action.valueOf (actionName);
        /**
         * End of parsing Actions
         */

        this.alert = jsonObject.optString ("alert");

        /**
         * Parsing of:
         *
         * Category values available {@link Category}
         */
        final String categoryValue = jsonObject.optString ("category");
        // An absent category reads as "" and matches nothing, so it stays UNKNOWN.
        String categoryName = "UNKNOWN";
        for (Category c : Category.values ())
        {
            if (c.value.equals (categoryValue))
            {
                categoryName = c.name ();
                break;
            }
        }
        this.category = Category.valueOf (categoryName);
        /**
         * End of parsing Categories
         */

        this.sound = jsonObject.optString ("sound");

        this.code = jsonObject.optInt ("code");

        this.protect = jsonObject.optInt ("protect");

        this.message = jsonObject.optString ("message");

        this.msgUid = jsonObject.optString ("msg_uid");

        this.contentAvailable = jsonObject.optInt ("content-available");

        // The trigger whose action the push asks for: an object, or its JSON text (push data values are text).
        final Object triggerJson = jsonObject.opt ("trigger");
        if (triggerJson != null)
        {
            try
            {
                this.trigger = new Trigger ();
                // The Trigger is created before parsing, so trigger text that fails to parse still
                // leaves an empty Trigger rather than null.
                this.trigger.fromJson (triggerJson instanceof JSONObject ? (JSONObject) triggerJson : new JSONObject (triggerJson.toString ()));
            }
            catch (JSONException e)
            {
                e.printStackTrace ();
            }
        }

        // Defaults so broadcast, toJson and the parcel code have a device and log for every
        // action, including those the switch ignores.
        this.device = new UnsupportedDevice ();

        this.log = new LogEntry ();

        switch (this.action)
        {
            case LOG:

                try
                {
                    // A missing log_data or device_data gives an UnsupportedDevice; an unsupported
                    // type leaves the default UnsupportedDevice in place.
                    this.device = Device.parseJSON (
                            jsonObject.getJSONObject ("log_data")
                                    .getJSONObject ("device_data"));
                }
                catch (JSONException e)
                {
                    this.device = new UnsupportedDevice ();
                }
                catch (DeviceTypeNotSupportedException e)
                {
                    e.printStackTrace ();
                }

                // The log takes its base fields from log_data, then its type, uid, status and
                // readings are overwritten from the parsed device.
                this.log = new LogFromJson (jsonObject);
                this.log.deviceType = this.device.type;
                this.log.uid = this.device.uid;
                this.log.status = this.device.status;
                // A device without a reading (null) gives the log 0.
                this.log.temperature = this.device.temperature != null ? this.device.temperature : 0;
                this.log.humidity = this.device.humidity != null ? this.device.humidity : 0;
                // Battery and video fields come straight from device_data and are skipped silently
                // when that object is missing.
                try
                {
                    this.log.batteryRawValue = jsonObject.getJSONObject ("log_data")
                            .getJSONObject ("device_data").optInt ("battery_raw_value");
                    this.log.videoThumbnail = jsonObject.getJSONObject ("log_data")
                            .getJSONObject ("device_data").optString ("video_thumbnail");
                    this.log.videoUid = jsonObject.getJSONObject ("log_data")
                            .getJSONObject ("device_data").optString ("video_uid");
                }
                catch (JSONException ignored)
                {
                }
                break;
            case PROTECT_DEACTIVATION:
                try
                {
                    // location_uid is required, so without it the status is not read; the status
                    // text becomes 1 when parseBoolean accepts it, else 0.
                    final JSONObject logObject = jsonObject.getJSONObject ("log_data");
                    this.log.locationUid = logObject.getString ("location_uid");
                    this.log.status = parseBoolean (logObject.optString ("status", "false")) ? 1 : 0;
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;
            case INVITATION_BEGIN_TEMPORARY:
            case INVITATION_END:
                try
                {
                    // invitation_uid is optional; a missing location_uid ends the block before it.
                    final JSONObject logObject = jsonObject.getJSONObject ("log_data");
                    this.log.locationUid = logObject.getString ("location_uid");
                    this.log.invitationUid = logObject.optString ("invitation_uid");
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;
            case NFC_UPDATE_LIST:
            case DEVICE_ADDED:
                try
                {
                    final JSONObject logObject = jsonObject.getJSONObject ("log_data");
                    this.log.locationUid = logObject.getString ("location_uid");
                    this.log.locationName = logObject.optString ("location_name");
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;
            case TRIGGER_LOCAL_ACTION:
                try
                {
                    // No device data comes with this action: a placeholder UnsupportedDevice
                    // carries the device uid, and the action value in log_data becomes its status.
                    final JSONObject logObject = jsonObject.getJSONObject ("log_data");
                    this.device = new UnsupportedDevice ();
                    this.device.uid = logObject.optString ("device_uid");
                    this.device.status = logObject.optInt ("action");
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;
            case USER_LOG:
                try
                {
                    // Builds a fresh user log; absent coordinates read as NaN through optDouble,
                    // and log_type is required, so without it the user uid, name and avatar stay
                    // unset.
                    final JSONObject logObject = jsonObject.getJSONObject ("log_data");
                    this.log = new LogEntry ();
                    this.log.logId = logObject.optString ("log_id");
                    this.log.logType = LogEntry.LogType.LOG_USER;
                    this.log.datetime = logObject.optString ("datetime");
                    this.log.longitude = logObject.optDouble ("longitude");
                    this.log.latitude = logObject.optDouble ("latitude");
                    this.log.positionAccuracy = logObject.optDouble ("position_accuracy");
                    this.log.locationUid = logObject.optString ("location_uid");
                    this.log.roomUid = logObject.optString ("room_uid");
                    final int logTypeCode = logObject.getInt ("log_type");
                    // Same code lookup as for actions, falling back to the name UNKNOWN.
                    String logTypeName = "UNKNOWN";
                    for (LogEntry.LocationEvent e : LogEntry.LocationEvent.values ())
                    {
                        if (e.code == logTypeCode)
                        {
                            logTypeName = e.name ();
                            break;
                        }
                    }
                    this.log.status = LogEntry.LocationEvent.valueOf (logTypeName);
                    this.log.userUid = logObject.optString ("user_uid");
                    this.log.userName = logObject.optString ("user_name");
                    this.log.userAvatar = logObject.optString ("user_avatar");
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                break;
            case FIRMWARE_UPDATE:
                // Firmware pushes carry only the download url; device and log keep their defaults.
                this.url = jsonObject.optString ("url");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Sends two local broadcasts: one whose action is the device uid, carrying the device and log
     * as JSON plus the log itself, and one on the list-update action with the uid and log. The
     * stamp is the current UTC time as "yyyy-MM-dd HH:mm:ss", stored under last_consumption_change
     * for consumption logs and last_change otherwise. device and log must be non-null, which
     * fromJson ensures.
     */
    public void broadcast (final Context context)
    {
        final Intent intent = new Intent (this.device.uid);
        intent.putExtra ("device", this.device.toJSONObject ().toString ());
        intent.putExtra ("uid", this.device.uid);
        intent.putExtra ("log_type", this.log.logType);
        intent.putExtra ("log", this.log.toJson ().toString ());
        intent.putExtra ("log_object", this.log);
        final SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone (TimeZone.getTimeZone ("UTC"));
        if (LogEntry.LogType.LOG_CONSUMPTION.equals (this.log.logType))
        {
            intent.putExtra ("last_consumption_change", format.format (new Date ()));
        }
        else
        {
            intent.putExtra ("last_change", format.format (new Date ()));
        }
        final broadcast.BroadcastHelper broadcastManager = broadcast.BroadcastHelper.getInstance (context);
        broadcastManager.sendBroadcast (intent);
        final Intent listIntent = new Intent ("MqttHelperService.UpdateList");
        listIntent.putExtra ("uid", this.device.uid);
        // The log gets the device uid before the second serialization, so the list update names
        // the device.
        this.log.uid = this.device.uid;
        listIntent.putExtra ("log", this.log.toJson ().toString ());
        broadcastManager.sendBroadcast (listIntent);
    }

    /**
     * @return the alert, or the message when there is no alert
     */
    public String getText ()
    {
        if (this.alert != null && !this.alert.isEmpty ())
        {
            return this.alert;
        }
        else
        {
            return this.message;
        }
    }

    /**
     * Restore the PushNotification, device and log objects from the intent received
     * @param intent the intent containing the serialized data
     */
    public void restoreFromIntent(final Intent intent)
    {
        // A device that fails to parse also skips the log, and both keep their previous values.
        try
        {
            final String devJson = intent.getStringExtra ("device");
            if(devJson != null)
            {
                this.device = Device.parseJSON (new JSONObject (devJson));
            }
            final String logJson = intent.getStringExtra ("log");
            if(logJson != null)
            {
                // The anonymous subclass fills from JSON, then copies status and readings from
                // this.device, so device must be restored first or already set; missing readings
                // become 0.
                this.log = new LogEntry ()
                {
                    {
                        fillFromJson (new JSONObject (logJson));
                        this.status = PushNotification.this.device.status;
                        this.temperature = PushNotification.this.device.temperature != null ? PushNotification.this.device.temperature : 0;
                        this.humidity = PushNotification.this.device.humidity != null ? PushNotification.this.device.humidity : 0;
                    }
                };
            }
        }
        catch (JSONException | DeviceTypeNotSupportedException e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Nests the device under log_data.device_data, the layout fromJson reads for LOG pushes, so
     * device must be non-null whenever log is.
     */
    public JSONObject toJson () throws JSONException
    {
        final JSONObject jsonObject = new JSONObject ();

        jsonObject.put ("action", this.action);
        jsonObject.put ("alert", this.alert);
        jsonObject.put ("category", this.category);
        jsonObject.put ("sound", this.sound);
        jsonObject.put ("code", this.code);
        jsonObject.put ("protect", this.protect);
        jsonObject.put ("message", this.message);
        jsonObject.put ("msg_uid", this.msgUid);
        jsonObject.put ("url", this.url);

        if (this.log != null)
        {
            final JSONObject logJSON = this.log.toJson ();
            logJSON.put ("device_data", device.toJSONObject ());
            jsonObject.put ("log_data", logJSON);
        }

        return jsonObject;
    }

    /**
     * Falls back to Object's identity string if the JSON cannot be built.
     */
    @Override
    public String toString ()
    {
        try
        {
            return this.toJson ().toString ();
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
            return super.toString ();
        }
    }

    /**
     * Order must match the PushNotification(Parcel) reads; action and category go by name and must
     * be non-null, while a null trigger is written as null.
     */
    @Override
    public void writeToParcel (Parcel out, int flags)
    {
        out.writeString (action.name ());
        out.writeString (alert);
        out.writeString (category.name ());
        out.writeString (sound);
        out.writeInt (code);
        out.writeParcelable (log, flags);
        out.writeParcelable (device, flags);
        out.writeInt (protect);
        out.writeString (message);
        out.writeString (msgUid);
        out.writeParcelable (trigger, flags);
        out.writeString (url);
        out.writeInt (contentAvailable);
    }

    public static final Parcelable.Creator<PushNotification> CREATOR
            = new Parcelable.Creator<PushNotification>()
    {
        public PushNotification createFromParcel (Parcel in)
        {
            return new PushNotification (in);
        }

        public PushNotification[] newArray (int size)
        {
            return new PushNotification[size];
        }
    };

    /**
     * Reads back in writeToParcel's order; each nested object uses its own class's loader.
     */
    public PushNotification (Parcel in)
    {
        this.action = Action.valueOf (in.readString ());
        this.alert = in.readString ();
        this.category = Category.valueOf (in.readString ());
        this.sound = in.readString ();
        this.code = in.readInt ();
        this.log = in.readParcelable (LogEntry.class.getClassLoader ());
        this.device = in.readParcelable (Device.class.getClassLoader ());
        this.protect = in.readInt ();
        this.message = in.readString ();
        this.msgUid = in.readString ();
        this.trigger = in.readParcelable (Trigger.class.getClassLoader ());
        this.url = in.readString ();
        this.contentAvailable = in.readInt ();
    }

    /**
     * Codes of the "action" key; fromJson takes the first constant whose code matches, so codes
     * must stay distinct.
     */
    public enum Action
    {
        UNKNOWN (0),
        LOG (300),
        PROTECT_DEACTIVATION (301),
        INVITATION_BEGIN_TEMPORARY (302),
        INVITATION_END (303),
        INCORRECT_PERMISSIONS (304),
        NFC_UPDATE_LIST (305),
        DEVICE_ADDED (306),
        TRIGGER_LOCAL_ACTION (307),
        USER_LOG (400),
        FIRMWARE_UPDATE (5);

        public final int code;

        Action (int code)
        {
            this.code = code;
        }
    }

    /**
     * Text values of the "category" key; fromJson matches them exactly, case included.
     */
    public enum Category
    {
        UNKNOWN ("unknown"),
        CHECK ("check"),
        PROTECT_CALL ("protect_call"),
        PROTECT_DEACTIVATE ("protect_deactivate"),
        PROTECT_INCORRECT ("protect_incorrect"),
        CHECK_PERMISSIONS ("check_permissions"),
        NEW_VERSION ("new_version"),
        NFC_UPDATE_LIST ("nfc_update_list"),
        TRIGGER_LOCAL_OPEN_ACTION ("trigger_local_action_beacon_manager"),
        GOOGLE_ASSISTANT_LOCAL_OPEN_ACTION ("trigger_local_action");

        public final String value;

        Category (String value)
        {
            this.value = value;
        }
    }
}
