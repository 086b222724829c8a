/*
 * Holds one activity-log record about a device, a location or the user, and turns it into a row of
 * a RecyclerView list. Entries come from the server's JSON through fillFromJson, go back out
 * through toJson, and travel between Android components as a Parcel. fillFromJson fixes what kind
 * of object status holds: a LocationEvent when the JSON has latitude, a BeaconAction for
 * LOG_BEACON_DETECTED, otherwise an Integer. getStatusText, getStatusIcon, getStatusColor and
 * bindView cast status on the strength of logType alone, so that pairing must hold. bindView fills
 * the row through a switch on logType, calling the three status helpers for many cases, and then
 * appends the entry's date and time in grey italic.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;

import androidx.core.content.ContextCompat;
import database.CalendarUtils;
import util.ActionType;
import device.ui.DeviceViewHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import app.data.JsonModel;
import app.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends JsonModel, so fillFromJson is the hook used to fill an instance from a JSON object, and
 * implements Parcelable through writeToParcel, the Parcel constructor and CREATOR. Fields are
 * public and are read and written directly by the methods below; the JSON keys are snake_case
 * versions of the field names.
 */
public class LogEntry extends JsonModel implements Parcelable {
    /**
     * Holds a LocationEvent, a BeaconAction or an Integer, depending on logType. Every reader
     * casts it without an instanceof check, so a status of the wrong kind for its logType throws
     * ClassCastException; inside bindView that exception hides the row.
     */
    public Object status;
    /**
     * Starts as the random eight-character id from the no-arg constructor and is replaced by
     * log_id when fillFromJson finds that key.
     */
    public String logId;
    /**
     * Null until fillFromJson or the Parcel constructor sets it. writeToParcel calls
     * logType.name() and equals calls logType.equals, and every switch on it unboxes the enum, so
     * it must be set before any of these run.
     */
    public LogType logType;
    /**
     * Text in the pattern yyyy-MM-dd HH:mm:ss, read as UTC. bindView shows no date line when it is
     * empty, which is what fillFromJson stores when the datetime key is absent.
     */
    public String datetime;
    /**
     * powerConsumption, temperature and humidity come from optDouble, which gives NaN for an
     * absent or non-numeric key; toJson writes NaN as JSON null, so an absent reading stays absent
     * after a round trip.
     */
    public double powerConsumption;
    public double temperature;
    public double humidity;
    /**
     * Stores the int-enum value, one above the action code, so 0 means unset. Readers convert it
     * with ActionType.code before comparing with codes such as 2, 3, 4, 5, 7 and 9.
     */
    public int actionType;
    /**
     * The device uid. bindView takes its device branch only when this is non-empty; getStatusText
     * and getStatusIcon use a template device built from deviceType only when it is null, so an
     * empty uid and a null uid take different paths.
     */
    public String uid;
    /**
     * Compared with User.getUid(context) to choose the myself wording over the user wording. It
     * stays null when user_uid is absent or JSON null, and those comparisons call userUid.equals,
     * so entries with action code 3 or 4 need it set.
     */
    public String userUid;
    public String userName;
    /**
     * Used by bindView only when the action code is 2, 3 or 4 and userName is also set; otherwise
     * the avatar layout is hidden.
     */
    public String userAvatar;
    /**
     * latitude, longitude and positionAccuracy are boxed so that null marks absence. fillFromJson
     * sets them only when their keys exist, toJson omits them when null, and writeToParcel sends a
     * flag byte before each.
     */
    public Double latitude;
    public Double longitude;
    public Double positionAccuracy;
    public String videoThumbnail;
    public String videoUid;
    public int videoType;
    public int videoFragmentsCount;
    public JSONArray videoFragments;
    public String actionUid;
    /**
     * Defaults to NO_DEVICE, and fillFromJson does not set it. It is written to the Parcel by
     * name, builds the template device in getStatusText and getStatusIcon when uid is null, and
     * picks colours in getStatusColor.
     */
    public Device.DeviceType deviceType = Device.DeviceType.NO_DEVICE;
    public String locationUid;
    /**
     * Boxed so that null marks absence; sent through the Parcel with a flag byte and written to
     * JSON only when non-null.
     */
    public Integer batteryRawValue;
    /**
     * alternateName and alternateCode go through the Parcel; neither fillFromJson nor toJson reads
     * or writes them.
     */
    public String alternateName;
    public String alternateCode;
    public String roomUid;
    /**
     * Inserted into the arriving and leaving texts of LOG_USER entries by getStatusText.
     */
    public String locationName;
    public String roomName;
    /**
     * reservedCount and reservedFlags go through the Parcel only; neither JSON method reads or
     * writes them.
     */
    public int reservedCount;
    public int reservedFlags;
    /**
     * Read from JSON when present, written to JSON only when non-null, and always sent through the
     * Parcel.
     */
    public String invitationUid;


    /**
     * Gives every new entry an id and the current time, so entries built in the app have both
     * without JSON. fillFromJson replaces logId only when log_id is present, but always replaces
     * datetime, with an empty string when the key is absent.
     */
    public LogEntry() {
        Random r = new Random();
        StringBuilder uid = new StringBuilder();
        String alphabet = "0123456789qwertyuiopasdfghjklzxcvbnm";
        // Eight draws from the 36-symbol alphabet give 36^8, about 2.8 trillion, possible ids;
        // nothing checks them against ids already in use.
        for (int i = 0; i < 8; i++){
            uid.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }
        logId = uid.toString();

        //Saving datetime in UTC
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The formatter's zone is set to UTC before format, so the stored text is the UTC time;
        // bindView parses it back with a UTC formatter. Dropping either setTimeZone would shift
        // every shown time by the device's offset from UTC.
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        datetime = mFormat.format(new Date());
    }

    /**
     * Builds one entry per array element, in order. An element that getJSONObject cannot return as
     * an object is skipped after its stack trace is printed, so the result can be shorter than the
     * array, and an empty array gives an empty list.
     */
    public static ArrayList<LogEntry> fromJsonArray(JSONArray jsonArray) {
        ArrayList<LogEntry> devices = new ArrayList<>();

        for(int index = 0; index < jsonArray.length(); ++index) {
            try {
                // Each element gets its own instance, so the random id from the constructor
                // survives only when that element has no log_id.
                LogEntry singleSwitcherDevice = new LogEntry();
                singleSwitcherDevice.fillFromJson(jsonArray.getJSONObject(index));
                devices.add(singleSwitcherDevice);
            } catch (JSONException e) {
                // Only the element is lost; the loop goes on with the next index.
                e.printStackTrace();
            }
        }

        return devices;
    }

    /**
     * Always returns true. A missing log_id prints a stack trace and keeps the random id; strings
     * read with optString become empty strings when absent; optional fields near the end keep
     * their current values when their keys are absent. status and logType are always set, so an
     * entry filled here can be parcelled.
     */
    @Override
    public boolean fillFromJson(JSONObject object) {
        try {
            logId = object.getString("log_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        powerConsumption = object.optDouble("power_consumption");
        datetime = object.optString("datetime");
        temperature = object.optDouble("temperature");
        humidity = object.optDouble("humidity");
        if (object.has("action_type")) {
            // The field holds the int-enum value (code + 1, see util.ActionType.code); a negative
            // code counts as absent.
            int type = object.optInt("action_type");
            // The stored value is the JSON value plus one, so action_type 2 is stored as 3. An
            // absent field, a negative value, or a value optInt cannot read as a number (optInt
            // then gives 0) all store 1, the value for code 0.
            actionType = type >= 0 ? type + 1 : 1;
        } else {
            actionType = 1;
        }
        uid = object.optString("uid");
        // The presence of latitude, not log_type, marks a user-position entry: logType is forced
        // to LOG_USER and log_type is then matched against LocationEvent codes instead of LogType
        // codes.
        if (object.has("latitude")) {
            logType = LogType.LOG_USER;
            int status = object.optInt("log_type");
            // The name UNKNOWN is the fallback for unmatched codes, so valueOf always receives a
            // declared name; for example log_type 6 gives LOCATION_ARRIVING and 99 gives UNKNOWN.
            String statusStr = "UNKNOWN";
            for (LocationEvent action: LocationEvent.values()) {
                if (action.code == status) {
                    statusStr = action.name();
                    break;
                }
            }
            this.status = LocationEvent.valueOf(statusStr);
        } else {
            // log_type picks the first LogType whose code matches, with LOG_NO_TYPE for an unknown
            // or absent code. Code 272 is carried by two constants and the loop stops at the
            // first, so it always gives LOG_BRAIN_BATTERY_FAULT.
            int type = object.optInt("log_type");
            String typeStr = "LOG_NO_TYPE";
            for (LogType t : LogType.values()) {
                if (t.code == type) {
                    typeStr = t.name();
                    break;
                }
            }
            logType = LogType.valueOf(typeStr);

            // Only beacon entries keep an enum status here; the status code is matched against
            // BeaconAction codes with UNKNOWN as the fallback, the same scheme as for
            // LocationEvent above.
            if (logType == LogType.LOG_BEACON_DETECTED) {
                int action = object.optInt("status");
                String actionStr = "UNKNOWN";
                for (BeaconAction a : BeaconAction.values()) {
                    if (a.code == action) {
                        actionStr = a.name();
                        break;
                    }
                }
                this.status = BeaconAction.valueOf(actionStr);
            } else if (object.opt("status") instanceof Boolean) {
                status = object.optBoolean("status") ? 1 : 0;
            } else {
                status = object.optInt("status");
            }
        }
        videoThumbnail = object.optString("video_thumbnail");
        videoUid = object.optString("video_uid");
        videoType = object.optInt("video_type");
        // These three keys are read only when present and not JSON null; isNull is true for both
        // cases, so either leaves the field at its current value, null on a fresh entry.
        if (!object.isNull("user_uid")) userUid = object.optString("user_uid");
        if (!object.isNull("user_name")) userName = object.optString("user_name");
        if (!object.isNull("user_avatar")) userAvatar = object.optString("user_avatar");
        // When action_uid is absent the field holds the text "0".
        actionUid = object.optString("action_uid", String.valueOf(0));
        // Each of these keys is copied only when present, so an absent key leaves the field as it
        // was: null for the boxed and String fields and 0 for videoFragmentsCount on a fresh
        // entry.
        if (object.has("longitude"))  longitude = object.optDouble("longitude");
        if (object.has("latitude"))  latitude = object.optDouble("latitude");
        if (object.has("position_accuracy"))  positionAccuracy = object.optDouble("position_accuracy");
        if (object.has("video_fragments"))  videoFragments = object.optJSONArray("video_fragments");
        if (object.has("video_fragments_count"))  videoFragmentsCount = object.optInt("video_fragments_count");
        if (object.has("location_uid"))  locationUid = object.optString("location_uid");
        if (object.has("battery_raw_value"))  batteryRawValue = object.optInt("battery_raw_value");
        if (object.has("room_uid"))  roomUid = object.optString("room_uid");
        if (object.has("room_name"))  roomName = object.optString("room_name");
        if (object.has("location_name"))  locationName = object.optString("location_name");
        if (object.has("invitation_uid"))  invitationUid = object.optString("invitation_uid");
        return true;
    }

    /**
     * Builds a new JSONObject on each call. NaN readings are written as JSON null, while the boxed
     * position and battery fields and the location and invitation uids are left out when null.
     * JSONObject.put removes the key for a null value, so null strings such as userUid also leave
     * no key. A JSONException from put is printed, and the object built so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("log_id", logId);
            object.put("datetime", datetime);
            if (!Double.isNaN(temperature)) {
                object.put("temperature", temperature);
            } else {
                object.put("temperature", JSONObject.NULL);
            }
            if (!Double.isNaN(humidity)) {
                object.put("humidity", humidity);
            } else {
                object.put("humidity", JSONObject.NULL);
            }
            // status is written as the object it holds, so the JSON type of this key follows the
            // kind of status the entry has.
            object.put("status", status);
            // Skipped when actionType is 0, meaning unset; otherwise the stored value is converted
            // with ActionType.code before writing, matching the plus-one step fillFromJson applies
            // when reading.
            if (actionType != 0) object.put("action_type", ActionType.code(actionType));
            object.put("uid", uid);
            // log_type is left out when logType was never set; fillFromJson would then read it as
            // 0, which gives LOG_NO_TYPE unless latitude is also present.
            if (logType != null) object.put("log_type", logType.code);
            object.put("video_thumbnail", videoThumbnail);
            object.put("video_uid", videoUid);
            object.put("video_type", videoType);
            object.put("user_uid", userUid);
            object.put("user_name", userName);
            object.put("user_avatar", userAvatar);
            if (!Double.isNaN(powerConsumption)) {
                object.put("power_consumption", powerConsumption);
            } else {
                object.put("power_consumption", JSONObject.NULL);
            }
            if (longitude != null) object.put("longitude", longitude);
            if (latitude != null) object.put("latitude", latitude);
            if (positionAccuracy != null) object.put("position_accuracy", positionAccuracy);
            object.put("video_fragments", videoFragments);
            object.put("video_fragments_count", videoFragmentsCount);
            if (locationUid != null) object.put("location_uid", locationUid);
            if (batteryRawValue != null) object.put("battery_raw_value", batteryRawValue);
            if (invitationUid != null) object.put("invitation_uid", invitationUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes is the contract with the Parcel constructor: each field is read back by
     * position, so any field added here must be added to the constructor at the same point.
     * logType and deviceType travel as enum names and must be non-null, since name() is called on
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logId);
        dest.writeString(logType.name());
        // Enum statuses are written by name and an Integer as its decimal text. The constructor
        // chooses how to parse the text from logType, so a LOG_USER entry must hold a
        // LocationEvent, a LOG_BEACON_DETECTED entry a BeaconAction, and every other entry an
        // Integer or null.
        if (status instanceof LocationEvent) {
            dest.writeString(((LocationEvent)status).name());
        } else if (status instanceof  BeaconAction) {
            dest.writeString(((BeaconAction)status).name());
        } else {
            dest.writeString(status != null ? String.valueOf(status) : null);
        }
        dest.writeString(datetime);
        // writeValue boxes each double, so a NaN reading goes through as a Double and is restored
        // unchanged on the other side.
        dest.writeValue(powerConsumption);
        dest.writeValue(temperature);
        dest.writeValue(humidity);
        // actionType travels as its int-enum value; 0 means unset.
        dest.writeInt(actionType);
        dest.writeString(uid);
        dest.writeString(videoThumbnail);
        dest.writeString(videoUid);
        dest.writeInt(videoType);
        dest.writeString(userUid);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeString(actionUid);
        dest.writeString(deviceType.name());

        // Each nullable Double is preceded by a flag byte, 0 for null and 1 for a value, since
        // writeDouble cannot carry null; the constructor reads the flag and only then the double.
        // The same scheme covers positionAccuracy and batteryRawValue below.
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitude);
        }
        if (positionAccuracy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(positionAccuracy);
        }
        dest.writeInt(videoFragmentsCount);

        dest.writeString(locationUid);

        if (batteryRawValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(batteryRawValue);
        }
        // Strings are written with writeString, which carries null itself, so these fields need no
        // flag byte.
        dest.writeString(alternateName);
        dest.writeString(alternateCode);
        dest.writeString(roomUid);
        dest.writeString(locationName);
        dest.writeString(roomName);
        dest.writeInt(reservedCount);
        dest.writeInt(reservedFlags);
        dest.writeString(invitationUid);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. It does not call the no-arg
     * constructor, so logId and datetime come only from the Parcel, while field initializers such
     * as the NO_DEVICE default still run before being overwritten.
     */
    public LogEntry(Parcel in) {
        logId = in.readString();
        // logType must be read before status, because it decides how the status text is parsed.
        logType = LogType.valueOf(in.readString());
        String status = in.readString();

        //noinspection SwitchIntDef
        switch (logType) {
            case LOG_USER:
                this.status = LocationEvent.valueOf(status);
                break;
            case LOG_BEACON_DETECTED:
                this.status = BeaconAction.valueOf(status);
                break;
            // Any other type stores an Integer parsed from the decimal text, or null when status
            // was written as null; text that is not a decimal integer throws NumberFormatException
            // and the Parcel cannot be read.
            default:
                this.status = status != null ? Integer.valueOf(status) : null;
                break;
        }
        datetime = in.readString();
        // writeToParcel always boxes a primitive double, so readValue returns a non-null Double
        // and unboxing into the primitive field succeeds.
        powerConsumption = (Double) in.readValue(Double.class.getClassLoader());
        temperature = (Double) in.readValue(Double.class.getClassLoader());
        humidity = (Double) in.readValue(Double.class.getClassLoader());
        actionType = in.readInt();
        uid = in.readString();
        videoThumbnail = in.readString();
        videoUid = in.readString();
        videoType = in.readInt();
        userUid = in.readString();
        userName = in.readString();
        userAvatar = in.readString();
        actionUid = in.readString();
        // The name written by writeToParcel is always a Device.DeviceType name, so valueOf
        // resolves it.
        deviceType = Device.DeviceType.valueOf(in.readString());

        // Reads the flag byte first: 0 restores null without reading a double, anything else reads
        // the value that follows.
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            positionAccuracy = null;
        } else {
            positionAccuracy = in.readDouble();
        }
        videoFragmentsCount = in.readInt();
        this.locationUid = in.readString();
        if (in.readByte() == 0) {
            this.batteryRawValue = null;
        } else {
            this.batteryRawValue = in.readInt();
        }
        alternateName = in.readString();
        alternateCode = in.readString();
        roomUid = in.readString();
        locationName = in.readString();
        roomName = in.readString();
        reservedCount = in.readInt();
        reservedFlags = in.readInt();
        invitationUid = in.readString();
    }

    /**
     * Android looks up this static field by name whenever a LogEntry is read from a Parcel, for
     * example from an Intent or a Bundle; createFromParcel hands the work to the Parcel
     * constructor.
     */
    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(in);
        }

        // Returns an array of the given size whose slots are all null; the Parcel code fills them.
        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };

    /**
     * Two entries are equal when they share logType and deviceType; id, time, status and uid play
     * no part. Collection calls that use equals, such as contains, indexOf or remove, therefore
     * treat any two entries of the same type and device type as the same entry.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof LogEntry && logType.equals(((LogEntry) obj).logType) &&
                ((LogEntry)obj).deviceType == deviceType;
    }

    /**
     * Fills one DeviceViewHolder row. Each case sets text[0] and the icon, its tint and its
     * background. Cases that finish the row themselves return early and show no date line; the
     * rest fall through to the shared tail, which parses text[0] as HTML, appends the local date
     * and time, and styles that date. A failure hides the row by setting it GONE with 0 by 0
     * layout params, so the list shows nothing for it.
     */
    public void bindView(Context context, DeviceViewHolder holder) {
        String userNameWithoutHtmlTags = null;
        String[] text = {null};
        if (userName != null) {
            // Removes every <, > and & from the user name before it goes into strings that the
            // tail parses with Html.fromHtml, so the name's characters are not read as markup; for
            // example "A<b>&C" becomes "AbC".
            userNameWithoutHtmlTags = userName.replaceAll("(<)|(>)|(\\&)", "");
        }
        // Entries without a device uid only handle the check and location types below; any other
        // type leaves text[0] unset and goes on to the shared tail.
        if (uid == null || uid.length() <= 0) {
            try {
                switch (logType) {
                    // Sets the visibility of every view it uses, because a recycled holder keeps
                    // whatever the previous entry left. It writes the description itself and
                    // returns, so this row shows no date line.
                    case LOG_LOCATION_WITHOUT_COORDINATES:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_position));
                        // mutate() gives this view its own drawable state, so the colour filter
                        // does not spread to other views that loaded the same drawable resource.
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(TextUtils.concat(new SpannableString(
                                context.getString(R.string.alert_no_gps_coordinates))));
                        holder.itemView.setVisibility(View.VISIBLE);
                        // The layout params are restored to full width and wrapped height because
                        // a hidden row from an earlier bind of this holder may have left them at 0
                        // by 0.
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return;
                    // The check types take text, icon and background colour from the three status
                    // helpers. With no device uid those helpers work from logType and deviceType,
                    // and getStatusColor gives white for all of these types.
                    case LOG_CHECK_LOCATION_SERVICES_ERROR:
                    case LOG_CHECK_USER_LOCATION_SHARING_ERROR:
                    case LOG_CHECK_LOCATION_PERMISSION_ERROR:
                    case LOG_CHECK_NOTIFICATIONS_ERROR:
                    case LOG_CHECK_ACTIVITY_RECOGNITION_ERROR:
                    case LOG_CHECK_ADDITIONAL_MOBILE_CONFIGURATION_ERROR:
                    case LOG_CHECK_BLUETOOTH_STATUS_ERROR:
                        text[0] = getStatusText(context);
                        holder.iconImage.setImageDrawable(getStatusIcon(context));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(ContextCompat.getColor(context, R.color.black),
                                        PorterDuff.Mode.SRC_ATOP);
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // getStatusText declares throws Exception and the casts in the helpers can throw;
                // any such failure hides the row and skips the tail.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return;
            }
        } else {
            // When this is null, the cases below that read device.desc throw NullPointerException
            // and the catch at the end of the branch hides the row; LOG_READ_OPEN_CLOSE_LOCK tests
            // for null itself.
            Device device = Device.getDevice(context, uid);
            try {
                // The plain action code. Codes 2, 3 and 4 show the avatar, and several cases below
                // use 2 for the trigger wording, 3 or 4 for the myself or user wording, and any
                // other code for the manual wording.
                int action = ActionType.code(actionType);
                // The avatar shows only for codes 2, 3 and 4, and only when both avatar and name
                // are known; for example code 3 with a null userAvatar hides the whole avatar
                // layout.
                if (action != 2 && action != 3 && action != 4 || userAvatar == null || userName == null) {
                    holder.avatarLayout.setVisibility(View.GONE);
                } else {
                    // The image view is hidden and then handed to User.loadAvatar together with a
                    // JSON object whose avatar key holds userAvatar, while the initial is set in
                    // the text view beside it.
                    holder.avatarImage.setVisibility(View.GONE);
                    JSONObject avatar = new JSONObject();
                    avatar.put("avatar", userAvatar);
                    User.loadAvatar(context, avatar, holder.avatarImage);
                    // Splitting with the lookahead (?!^) cuts before every character except the
                    // first, so element 0 is the first character: "ana" gives [a, n, a] and the
                    // initial "A". An empty name gives an array holding one empty string, so no
                    // index error occurs.
                    String initial = userNameWithoutHtmlTags.split("(?!^)")[0];
                    holder.avatarInitial.setText(initial.toUpperCase());
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                }
                switch (logType) {
                    // These write types all take text, icon and background from the status helpers
                    // and tint the icon white; getStatusText chooses the wording from the device
                    // type, the action code and the status.
                    case LOG_WRITE_OPEN_CLOSE_LOCK:
                    case LOG_WRITE_MULTIPLE_OPEN_CLOSE:
                    case LOG_READ_MULTIPLE_OPEN_CLOSE:
                    case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE:
                    case LOG_READ_MULTIPLE_OPEN_CLOSE_ONE:
                    case LOG_RELAY_ACTION_DELAYED:
                    case LOG_GOWAY_LOCK_STATE:
                    case LOG_WRITE_OPEN_CLOSE_LOCK_EMERGENCY:
                        text[0] = getStatusText(context);
                        holder.iconImage.setImageDrawable(getStatusIcon(context));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Entries of this type whose device is not found locally are hidden at once,
                    // before any cast of status runs.
                    case LOG_READ_OPEN_CLOSE_LOCK: {
                        if (device == null) {
                            holder.itemView.setVisibility(View.GONE);
                            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                            return;
                        }
                        // Ordinal of the device type
                        int type = device.type.ordinal();
                        // Ordinal 4 gets the lock strings and LOCK icons: status 1 gives the
                        // unlocked text on blue, 0 the locked text on grey, and any other value
                        // the vibration text on a white background. The casts expect an Integer,
                        // and a null status throws and hides the row.
                        if (type == 4) {
                            Device.DeviceType lock = Device.DeviceType.LOCK;
                            if ((Integer) status == 1) {
                                text[0] = context.getString(R.string.activity_log_unlocked_manual, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(lock, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            if ((Integer) status == 0) {
                                text[0] = context.getString(R.string.activity_log_locked_manual, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(lock, 0)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            text[0] = context.getString(R.string.activity_log_lock_vibrations, device.desc);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                    Device.getDeviceIconStatus(lock, 2)));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        // Ordinals 1 and 29 take the control-access strings and icons, and this
                        // branch first checks that status is an Integer. A status other than 0 or
                        // 1 leaves text[0] unset.
                        if ((type == 1 || type == 29) && status instanceof Integer) {
                            Device.DeviceType controlAccess = Device.DeviceType.CONTROL_ACCESS;
                            if ((Integer) status == 1) {
                                text[0] = context.getString(R.string.activity_log_control_access_opened, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(controlAccess, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            if ((Integer) status == 0) {
                                text[0] = context.getString(R.string.activity_log_control_access_closed, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(controlAccess, 0)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                        // Any other ordinal also leaves text[0] unset and goes on to the shared
                        // tail.
                        break;
                    }

                    // Temperature and humidity come from this entry, rounded to two places by
                    // CalendarUtils and then formatted with a degree or percent sign.
                    // setColorFilter replaces the previous filter, so the icon ends up black.
                    case LOG_TEMPERATURE_HUMIDITY:
                        text[0] = context.getString(R.string.device_temperature_was_humidity_was, device.desc,
                                CalendarUtils.format(CalendarUtils.round(temperature, 2)) + "\u00ba",
                                CalendarUtils.format(CalendarUtils.round(humidity, 2)) + "%");
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thermometer));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Shows the sensor text and icon, with a white background and a black icon.
                    case LOG_ACCELEROMETER:
                        text[0] = context.getString(R.string.activity_log_senser, device.desc);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.senser));
                        holder.iconBackground.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Builds a complete low-battery row and returns, so the row has no date line.
                    case LOG_BATTERY:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_battery_log));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(TextUtils.concat(new SpannableString(
                                context.getString(R.string.activity_log_battery_low, device.desc))));
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return;

                    // Unlike LOG_TEMPERATURE_HUMIDITY, the humidity shown is the device's own
                    // humidity field, not a value stored in this entry.
                    case LOG_MOISTURE:
                        text[0] = context.getString(R.string.device_humidity_was, device.desc,
                                CalendarUtils.format(CalendarUtils.round(device.humidity, 2)) + "%");
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_humidity));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // The text names the device's room, found by Room.getNameByUid from the
                    // device's roomUid. Status 1 gives the water text with the FLOOD status-1 icon
                    // on blue; any other value gives the idle text with the humidity icon on grey.
                    case LOG_FLOOD: {
                        String roomNameFlood = Room.getNameByUid(context, device.roomUid);
                        if ((Integer) status == 1) {
                            text[0] = context.getString(R.string.activity_log_flood_water, roomNameFlood);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                    Device.getDeviceIconStatus(Device.DeviceType.FLOOD, 1)));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        text[0] = context.getString(R.string.activity_log_flood_idle, roomNameFlood);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_humidity));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    // The text names the user who removed all users, and the icon is the plain
                    // icon of the device's type on grey.
                    case LOG_DELETE_ALL_USERS:
                        text[0] = context.getString(R.string.activity_log_delete_users, userNameWithoutHtmlTags);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                Device.getDeviceIcon(device.type)));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case LOG_BUTTON_PRESSED:
                        text[0] = context.getString(R.string.activity_log_button_pressed, device.desc);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_button_pressed));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Hides the background and video parts like the early-return cases, but sets
                    // text[0] and breaks instead, so this row still gets the date line from the
                    // tail.
                    case LOG_MOVEMENT:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_movement));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        text[0] = context.getString(R.string.activity_log_movement_detected);
                        break;

                    // The four location-protect types share one pattern: status 0 gives the off
                    // text with a blue icon on white, 1 the on text with a white icon on the
                    // snack_bar colour, and any other value leaves text[0] unset. This one and the
                    // localization type insert the user name.
                    case LOG_LOCATION_PROTECT_MANUAL:
                        switch ((Integer) status) {
                            case 0:
                                text[0] = context.getString(R.string.log_location_protect_manual_off, userNameWithoutHtmlTags);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                break;
                            case 1:
                                text[0] = context.getString(R.string.log_location_protect_manual_on, userNameWithoutHtmlTags);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                        }
                        break;

                    case LOG_LOCATION_PROTECT_LOCALIZATION:
                        switch ((Integer) status) {
                            case 0:
                                text[0] = context.getString(R.string.log_location_protect_localization_off, userNameWithoutHtmlTags);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                break;
                            case 1:
                                text[0] = context.getString(R.string.log_location_protect_localization_on, userNameWithoutHtmlTags);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                        }
                        break;

                    // The period and trigger variants follow the same pattern but are formatted
                    // without the user name.
                    case LOG_LOCATION_PROTECT_PERIOD:
                        switch ((Integer) status) {
                            case 0:
                                text[0] = context.getString(R.string.log_location_protect_period_off);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                break;
                            case 1:
                                text[0] = context.getString(R.string.log_location_protect_period_on);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                        }
                        break;

                    case LOG_LOCATION_PROTECT_TRIGGER:
                        switch ((Integer) status) {
                            case 0:
                                text[0] = context.getString(R.string.log_location_protect_trigger_off);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                break;
                            case 1:
                                text[0] = context.getString(R.string.log_location_protect_trigger_on);
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_protect));
                                holder.iconImage.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                        }
                        break;

                    // Status 1 gives the unpressed text with the unlock icon on blue; any other
                    // value the pressed text with the lock icon on grey. The white tint after the
                    // if applies in both cases.
                    case LOG_BUTTON_PRESSED_TAMPER:
                        if ((Integer) status == 1) {
                            text[0] = context.getString(R.string.activity_log_unpressed_tamper, device.desc);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_unlock));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            text[0] = context.getString(R.string.activity_log_pressed_tamper, device.desc);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_lock));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                        }
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Action code 2 picks the trigger strings, 3 or 4 the myself or user strings,
                    // and any other code the manual strings. Within each, status 1 is opened on
                    // blue, 2 closed on grey_button and anything else stopped on grey. For example
                    // code 4, status 2 and a userUid equal to the signed-in user's uid give the
                    // closed_myself text.
                    case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ROLLER:
                    case LOG_READ_MULTIPLE_OPEN_CLOSE_ROLLER: {
                        Device.DeviceType roller = Device.DeviceType.ROLLER;
                        if (action == 2) {
                            if ((Integer) status == 1) {
                                text[0] = context.getString(R.string.activity_log_roller_opened_trigger, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            } else if ((Integer) status == 2) {
                                text[0] = context.getString(R.string.activity_log_roller_closed_trigger, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 2)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                text[0] = context.getString(R.string.activity_log_roller_stopped_trigger, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 0)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                            }
                        } else if (action == 3 || action == 4) {
                            if ((Integer) status == 1) {
                                // For codes 3 and 4, userUid must be set: a null userUid throws
                                // NullPointerException here and the row is hidden.
                                if (userUid.equals(User.getUid(context))) {
                                    text[0] = context.getString(R.string.activity_log_roller_opened_myself, device.desc);
                                } else {
                                    text[0] = context.getString(R.string.activity_log_roller_opened_user, userNameWithoutHtmlTags, device.desc);
                                }
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            } else if ((Integer) status == 2) {
                                if (userUid.equals(User.getUid(context))) {
                                    text[0] = context.getString(R.string.activity_log_roller_closed_myself, device.desc);
                                } else {
                                    text[0] = context.getString(R.string.activity_log_roller_closed_user, userNameWithoutHtmlTags, device.desc);
                                }
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 2)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                text[0] = context.getString(R.string.activity_log_roller_stopped_user, userNameWithoutHtmlTags, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 0)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                            }
                        } else {
                            if ((Integer) status == 1) {
                                text[0] = context.getString(R.string.activity_log_roller_opened_manual, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            } else if ((Integer) status == 2) {
                                text[0] = context.getString(R.string.activity_log_roller_closed_manual, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 2)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                text[0] = context.getString(R.string.activity_log_roller_stopped_manual, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(roller, 0)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                            }
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    // For action code 2, and likewise for 3 or 4, status 2 gives the enter text
                    // with icon_enter on blue and 3 the exit text with icon_exit on grey_text;
                    // other statuses give the actuated text with the ACCESS_DOOR status-1 icon.
                    // Any other code shows the manual actuated text whatever the status.
                    case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT:
                    case LOG_READ_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT: {
                        Device.DeviceType accessDoor = Device.DeviceType.ACCESS_DOOR;
                        if (action == 2) {
                            int value = (Integer) status;
                            if (value == 2) {
                                text[0] = context.getString(R.string.activity_log_garage_door_enter, userNameWithoutHtmlTags, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_enter));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            } else if (value == 3) {
                                text[0] = context.getString(R.string.activity_log_garage_door_exit, userNameWithoutHtmlTags, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_exit));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                text[0] = context.getString(R.string.activity_log_actuated_trigger, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(accessDoor, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            }
                        } else if (action == 3 || action == 4) {
                            int value = (Integer) status;
                            if (value == 2) {
                                text[0] = context.getString(R.string.activity_log_garage_door_enter, userNameWithoutHtmlTags, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_enter));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            } else if (value == 3) {
                                text[0] = context.getString(R.string.activity_log_garage_door_exit, userNameWithoutHtmlTags, device.desc);
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_exit));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                // Codes 3 and 4 with a status other than 2 or 3 choose between
                                // myself and user wording by comparing userUid with the signed-in
                                // user's uid.
                                if (userUid.equals(User.getUid(context))) {
                                    text[0] = context.getString(R.string.activity_log_actuated_myself, device.desc);
                                } else {
                                    text[0] = context.getString(R.string.activity_log_actuated_user, userNameWithoutHtmlTags, device.desc);
                                }
                                holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        Device.getDeviceIconStatus(accessDoor, 1)));
                                holder.iconBackground.getDrawable().mutate()
                                        .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            }
                        } else {
                            text[0] = context.getString(R.string.activity_log_actuated_manual, device.desc);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
                                    Device.getDeviceIconStatus(accessDoor, 1)));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    // Beacon entries hold a BeaconAction, so text comes from getStatusText, which
                    // throws for UNKNOWN, RESET_SERVICE, ASSISTANT_ACTION and WIDGET_ACTION and so
                    // hides those rows. With a known device, getStatusIcon returns that device's
                    // plain icon, because the status is not an Integer.
                    case LOG_BEACON_DETECTED:
                        text[0] = getStatusText(context);
                        holder.iconImage.setImageDrawable(getStatusIcon(context));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Shows the recorded-video text with the sensor icon in black; the video
                    // layout, thumbnail and play icon stay hidden and the date line is added by
                    // the tail.
                    case LOG_BRAIN_VIDEO:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.senser));
                        holder.iconImage.getDrawable()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        text[0] = context.getString(R.string.activity_log_video_recorded);
                        break;

                    // The shown and the hidden internet-status types render alike: status 1 gives
                    // the connection text and icon on blue, anything else the no-connection text
                    // and icon on grey.
                    case LOG_BRAIN_INTERNET_STATUS:
                    case LOG_BRAIN_INTERNET_STATUS_HIDDEN:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        if ((Integer) status == 1) {
                            text[0] = context.getString(R.string.has_connection, device.desc);
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_connection));
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        text[0] = context.getString(R.string.has_no_connection, device.desc);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_no_connection));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case LOG_BRAIN_MOVEMENT_DETECTED:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.senser));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        text[0] = context.getString(R.string.activity_log_movement_detected);
                        break;

                    // Status 0 gives the disconnected plug and the secondary-battery text on grey;
                    // any other value the connected plug and the main-power text on blue.
                    case LOG_BRAIN_POWER:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.VISIBLE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        if ((Integer) status == 0) {
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plug_disconnected));
                            text[0] = context.getString(R.string.activity_log_secondary_battery);
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plug_connected));
                        text[0] = context.getString(R.string.activity_log_connected_main_power);
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Both states use the Bluetooth icon; status 0 gives the finish text on grey
                    // and any other value the start text on the snack_bar colour.
                    case LOG_BRAIN_INHIBITION:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.VISIBLE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        if ((Integer) status == 0) {
                            holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bluetooth));
                            text[0] = context.getString(R.string.activity_log_inhibition_finish);
                            holder.iconBackground.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                            holder.iconImage.getDrawable().mutate()
                                    .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_bluetooth));
                        text[0] = context.getString(R.string.activity_log_inhibition_start);
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Shows the reboot text for the device, with a black standby icon on a white
                    // background.
                    case LOG_BRAIN_REBOOT_DETECTED:
                        text[0] = context.getString(R.string.activity_log_brain_reboot, device.desc);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_standby));
                        holder.iconBackground.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    case LOG_BRAIN_BATTERY_FAULT:
                        text[0] = context.getString(R.string.activity_log_battery_fault);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_battery_log));
                        holder.iconBackground.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        break;

                    // Builds a complete update-available row and returns, so the row has no date
                    // line.
                    case LOG_DEVICE_UPDATE_AVAILABLE:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_log_update));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(TextUtils.concat(new SpannableString(
                                context.getString(R.string.activity_log_device_update, device.desc))));
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return;

                    // Sets the description to the plain status text and returns, so this row skips
                    // the HTML parsing and the date line of the tail.
                    case LOG_DEVICE_LOST:
                        text[0] = getStatusText(context);
                        holder.iconImage.setImageDrawable(getStatusIcon(context));
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(text[0]);
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return;

                    // These set descriptionText here but then break, so the tail replaces it with
                    // the HTML-parsed text plus the date line.
                    case LOG_REMAINING_USES_WARNING:
                    case LOG_NO_REMAINING_USES:
                        text[0] = getStatusText(context);
                        holder.iconImage.setImageDrawable(getStatusIcon(context));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(ContextCompat.getColor(context, R.color.black),
                                        PorterDuff.Mode.SRC_ATOP);
                        holder.iconBackground.getDrawable().mutate()
                                .setColorFilter(getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(text[0]);
                        break;

                    // Builds a complete NFC-list row and returns, so the row has no date line.
                    case LOG_NFC_UPDATE:
                        holder.iconLayout.setVisibility(View.VISIBLE);
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.iconBackground.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_log_update));
                        holder.iconImage.getDrawable().mutate()
                                .setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        holder.descriptionText.setText(TextUtils.concat(new SpannableString(
                                context.getString(R.string.alert_unsynchronized_nfc_list_device, device.desc))));
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        return;

                    // Every other type with a device uid, for example LOG_VIBRATION or LOG_TIMER,
                    // is hidden.
                    default:
                        holder.itemView.setVisibility(View.GONE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        return;
                }
            } catch (Exception e) {
                // This catch hides the row but does not return, so the tail still runs and shows
                // the row again when it succeeds, for example when the exception came after
                // text[0] was set.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }
        try {
            // text[0] is parsed as HTML, so markup in the localized strings becomes styled spans;
            // this is why user names had <, > and & removed above.
            CharSequence sequence = Html.fromHtml(text[0]);
            // The stored time is UTC, so it is parsed with a UTC formatter and then printed by a
            // default-locale formatter in the device's own zone, with the full date style and the
            // medium time style.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // An empty datetime shows only the description. A non-empty value that does not match
            // yyyy-MM-dd HH:mm:ss throws ParseException, and a null one throws
            // NullPointerException; both are caught below and hide the row.
            CharSequence fullText = !datetime.equals("")
                    ? TextUtils.concat(sequence, "\n",
                    DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, Locale.getDefault())
                            .format(format.parse(datetime)))
                    : sequence;
            SpannableString string = new SpannableString(fullText);
            try {
                // The date part starts at text[0].length() + 1, counting the description and the
                // newline; for a 12-character description the italic span runs from 13 to the end.
                // Without a date line that start lies past the end, and the
                // IndexOutOfBoundsException is printed, leaving the text unstyled.
                string.setSpan(new StyleSpan(Typeface.ITALIC), text[0].length() + 1, string.length(), 0);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                string.setSpan(new ForegroundColorSpan(context.getColor(R.color.grey_text)), text[0].length() + 1,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            holder.descriptionText.setText(string);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (ParseException | NullPointerException e) {
            // A malformed or null datetime, or a null text[0], ends here and hides the row.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    /**
     * Builds the localized description from logType, the action code, status and a device. It
     * returns as soon as a branch matches, gives the unknown string when a branch breaks without a
     * result or the type has no case, and throws for beacon actions it does not list. Casts of
     * status expect the kind fillFromJson stores for each logType.
     */
    public String getStatusText(Context context) throws Exception {
        // fillFromJson never leaves uid null, since optString gives an empty string, so the
        // template path below is taken only for entries whose uid is null, such as those built
        // with the no-arg constructor or read from a Parcel with a null uid.
        Device devItem = uid != null ? Device.getDevice(context, uid) : null;
        if (uid == null) {
            try {
                devItem = Device.createFromType(deviceType, deviceType);
                // With a template device, desc is the placeholder %1$s, so the returned text keeps
                // %1$s where the device name would be. If createFromType throws, devItem stays
                // null and branches that read devItem.desc throw NullPointerException.
                devItem.desc = "%1$s";
            } catch (DeviceTypeNotSupportedException e) {
            }
        }
        // The same stripping of <, > and & as in bindView, for the user name placed into the
        // strings below.
        String userNameWithoutHtmlTags = userName != null ? userName.replaceAll("(<)|(>)|(\\&)", "") : null;
        switch (logType) {
            case LOG_WRITE_OPEN_CLOSE_LOCK: {
                // With action code 2, status 0 gives the locked trigger text and 1 or 3 the
                // unlocked one; any other status breaks out and the method returns the unknown
                // string.
                int action = ActionType.code(actionType);
                if (action == 2) {
                    switch ((Integer) this.status) {
                        case 0:
                            return context.getString(R.string.activity_log_locked_trigger, devItem.desc);
                        case 1:
                        case 3:
                            return context.getString(R.string.activity_log_unlocked_trigger, devItem.desc);
                    }
                    break;
                }
                // Codes 3 and 4 choose between myself and user wording by comparing userUid with
                // the signed-in user's uid; for example status 3 from another user gives the
                // unlocked_user text with that user's name.
                if (action == 3 || action == 4) {
                    switch ((Integer) status) {
                        case 0: //Locked
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_locked_myself, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_locked_user, userNameWithoutHtmlTags, devItem.desc);
                        case 1: //Unlocked
                        case 3:
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_unlocked_myself, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_unlocked_user, userNameWithoutHtmlTags, devItem.desc);
                    }
                    break;
                }
                // Code 9 gives the knock-enabled text whatever the status; any other code ends in
                // the unknown string.
                if (action == 9) {
                    return context.getString(R.string.status_gowaylock_knock_enabled, userNameWithoutHtmlTags, devItem.desc);
                }
                break;
            }

            case LOG_READ_OPEN_CLOSE_LOCK: {
                // Ordinal of the device type
                int type = devItem.type.ordinal();
                // Ordinal 4 always returns: 0 locked, 1 unlocked, any other value the vibration
                // text. Ordinals 1 and 29 cover only statuses 0 and 1, and every other combination
                // ends in the unknown string.
                if (type == 4) {
                    switch ((Integer) status) {
                        case 0:
                            return context.getString(R.string.activity_log_locked_manual, devItem.desc);
                        case 1:
                            return context.getString(R.string.activity_log_unlocked_manual, devItem.desc);
                        default:
                            return context.getString(R.string.activity_log_lock_vibrations, devItem.desc);
                    }
                }
                if (type == 1 || type == 29) {
                    switch ((Integer) status) {
                        case 0:
                            return context.getString(R.string.activity_log_control_access_closed, devItem.desc);
                        case 1:
                            return context.getString(R.string.activity_log_control_access_opened, devItem.desc);
                    }
                }
                break;
            }

            // Uses the temperature and humidity stored in this entry, rounded to two places, as
            // bindView does.
            case LOG_TEMPERATURE_HUMIDITY:
                return context.getString(R.string.device_temperature_was_humidity_was, devItem.desc,
                        CalendarUtils.format(CalendarUtils.round(temperature, 2)) + "\u00ba",
                        CalendarUtils.format(CalendarUtils.round(humidity, 2)) + "%");

            case LOG_ACCELEROMETER:
                return context.getString(R.string.activity_log_senser, devItem.desc);

            case LOG_BATTERY:
                return context.getString(R.string.activity_log_battery_low, devItem.desc);

            // Switches first on the device type's ordinal, then on the action code, then on
            // status. Ordinals without their own case use the generic wording in which only status
            // 1 gives the on text.
            case LOG_WRITE_MULTIPLE_OPEN_CLOSE:
            case LOG_READ_MULTIPLE_OPEN_CLOSE:
            case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE:
            case LOG_READ_MULTIPLE_OPEN_CLOSE_ONE:
            case LOG_RELAY_ACTION_DELAYED: {
                // Ordinal of the device type
                int type = devItem.type.ordinal();
                int action = ActionType.code(actionType);
                switch (type) {
                    // Ordinal 21: status 1 gives the on text, 6 the standby text and anything else
                    // the off text, in trigger, myself or user, or manual wording by action code.
                    case 21:
                        if (action == 2) {
                            switch ((Integer) status) {
                                case 1:
                                    return context.getString(R.string.activity_log_generic_on_trigger, devItem.desc);
                                case 6:
                                    return context.getString(R.string.activity_log_standby_trigger, devItem.desc);
                                default:
                                    return context.getString(R.string.activity_log_generic_off_trigger, devItem.desc);
                            }
                        }
                        if (action == 3 || action == 4) {
                            switch ((Integer) status) {
                                case 1:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_generic_on_myself, devItem.desc);
                                    }
                                    return context.getString(R.string.activity_log_generic_on_user, userNameWithoutHtmlTags, devItem.desc);
                                case 6:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_standby_myself, devItem.desc);
                                    }
                                    return context.getString(R.string.activity_log_standby_user, devItem.desc, userNameWithoutHtmlTags);
                                default:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_generic_off_myself, devItem.desc);
                                    }
                                    return context.getString(R.string.activity_log_generic_off_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                        }
                        switch ((Integer) status) {
                            case 1:
                                return context.getString(R.string.activity_log_generic_on_manual, devItem.desc);
                            case 6:
                                return context.getString(R.string.activity_log_standby_manual, devItem.desc);
                            default:
                                return context.getString(R.string.activity_log_generic_off_manual, devItem.desc);
                        }

                    // Ordinal 38: status 1 gives the closed text and every other value the opened
                    // text, in trigger, myself or user, or manual wording by action code.
                    case 38:
                        if (action == 2) {
                            if ((Integer) status == 1) {
                                return context.getString(R.string.activity_log_plug_flood_closed_trigger, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_plug_flood_opened_trigger, devItem.desc);
                        }
                        if (action == 3 || action == 4) {
                            if ((Integer) status == 1) {
                                if (userUid.equals(User.getUid(context))) {
                                    return context.getString(R.string.activity_log_plug_flood_closed_myself, devItem.desc);
                                }
                                return context.getString(R.string.activity_log_plug_flood_closed_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_plug_flood_opened_myself, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_plug_flood_opened_user, userNameWithoutHtmlTags, devItem.desc);
                        }
                        if ((Integer) status == 1) {
                            return context.getString(R.string.activity_log_plug_flood_closed_manual, devItem.desc);
                        }
                        return context.getString(R.string.activity_log_plug_flood_opened_manual, devItem.desc);

                    // Ordinal 41: status 1 or 3 gives the on text and 0 or 2 the off text. Any
                    // other status breaks out here and, through the break after the group, ends in
                    // the unknown string.
                    case 41:
                        if (action == 2) {
                            switch ((Integer) status) {
                                case 1: //Turned ON
                                case 3:
                                    return context.getString(R.string.activity_log_generic_on_trigger, devItem.desc);
                                case 2:
                                case 0: //Turned OFF
                                    return context.getString(R.string.activity_log_generic_off_trigger, devItem.desc);
                            }
                        } else if (action == 3 || action == 4) {
                            switch ((Integer) status) {
                                case 1:
                                case 3:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_generic_on_myself, devItem.desc);
                                    } else {
                                        return context.getString(R.string.activity_log_generic_on_user, userNameWithoutHtmlTags, devItem.desc);
                                    }
                                case 2:
                                case 0:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_generic_off_myself, devItem.desc);
                                    } else {
                                        return context.getString(R.string.activity_log_generic_off_user, userNameWithoutHtmlTags, devItem.desc);
                                    }
                            }
                        } else {
                            switch ((Integer) status) {
                                case 1:
                                case 3:
                                    return context.getString(R.string.activity_log_generic_on_manual, devItem.desc);
                                case 2:
                                case 0:
                                    return context.getString(R.string.activity_log_generic_off_manual, devItem.desc);
                            }
                        }
                        break;

                    // Ordinal 15 uses the roller wording: status 1 opened, 2 closed, anything else
                    // stopped, with the same action-code split as above.
                    case 15:
                        if (action == 2) {
                            switch ((Integer) status) {
                                case 1:
                                    return context.getString(R.string.activity_log_roller_opened_trigger, devItem.desc);
                                case 2:
                                    return context.getString(R.string.activity_log_roller_closed_trigger, devItem.desc);
                                default:
                                    return context.getString(R.string.activity_log_roller_stopped_trigger, devItem.desc);
                            }
                        }
                        if (action == 3 || action == 4) {
                            switch ((Integer) status) {
                                case 1:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_roller_opened_myself, devItem.desc);
                                    }
                                    return context.getString(R.string.activity_log_roller_opened_user, userNameWithoutHtmlTags, devItem.desc);
                                case 2:
                                    if (userUid.equals(User.getUid(context))) {
                                        return context.getString(R.string.activity_log_roller_closed_myself, devItem.desc);
                                    }
                                    return context.getString(R.string.activity_log_roller_closed_user, userNameWithoutHtmlTags, devItem.desc);
                                default:
                                    return context.getString(R.string.activity_log_roller_stopped_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                        }
                        switch ((Integer) status) {
                            case 1:
                                return context.getString(R.string.activity_log_roller_opened_manual, devItem.desc);
                            case 2:
                                return context.getString(R.string.activity_log_roller_closed_manual, devItem.desc);
                            default:
                                return context.getString(R.string.activity_log_roller_stopped_manual, devItem.desc);
                        }

                    // Ordinal 16: with action code 2, status 2 or 3 gives the enter or exit text
                    // with the user name; with 3 or 4 only the actuated myself or user text is
                    // used, whatever the status.
                    case 16:
                        if (action == 2) {
                            switch ((Integer) status) {
                                case 2:
                                    return context.getString(R.string.activity_log_garage_door_enter, userNameWithoutHtmlTags, devItem.desc);
                                case 3:
                                    return context.getString(R.string.activity_log_garage_door_exit, userNameWithoutHtmlTags, devItem.desc);
                                default:
                                    return context.getString(R.string.activity_log_actuated_trigger, devItem.desc);
                            }
                        }
                        if (action == 3 || action == 4) {
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_actuated_myself, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_actuated_user, userNameWithoutHtmlTags, devItem.desc);
                        }
                        return context.getString(R.string.activity_log_actuated_manual, devItem.desc);

                    // Any other ordinal gets the generic wording, where status 1 gives the on text
                    // and every other value the off text.
                    default:
                        if (action == 2) {
                            if ((Integer) status == 1) {
                                return context.getString(R.string.activity_log_generic_on_trigger, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_generic_off_trigger, devItem.desc);
                        }
                        if (action == 3 || action == 4) {
                            if ((Integer) status == 1) {
                                if (userUid.equals(User.getUid(context))) {
                                    return context.getString(R.string.activity_log_generic_on_myself, devItem.desc);
                                }
                                return context.getString(R.string.activity_log_generic_on_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_generic_off_myself, devItem.desc);
                            }
                            return context.getString(R.string.activity_log_generic_off_user, userNameWithoutHtmlTags, devItem.desc);
                        }
                        if ((Integer) status == 1) {
                            return context.getString(R.string.activity_log_generic_on_manual, devItem.desc);
                        }
                        return context.getString(R.string.activity_log_generic_off_manual, devItem.desc);
                }
                break;
            }

            // Uses the device's own humidity field, as bindView does for this type.
            case LOG_MOISTURE:
                return context.getString(R.string.device_humidity_was, devItem.desc,
                        CalendarUtils.format(CalendarUtils.round(devItem.humidity, 2)) + "%");
            // Room.getNameByUid is called only when the device has a room uid; otherwise the
            // literal text ".*" is passed as the room name.
            case LOG_FLOOD:
                String roomNameFlood = ".*";
                if (devItem.roomUid != null) {
                    roomNameFlood = Room.getNameByUid(context, devItem.roomUid);
                }

                if ((Integer) status == 1) {
                    return context.getString(R.string.activity_log_flood_water, roomNameFlood);
                } else {
                    return context.getString(R.string.activity_log_flood_idle, roomNameFlood);
                }

            case LOG_DELETE_ALL_USERS:
                return context.getString(R.string.activity_log_delete_users, userNameWithoutHtmlTags);

            case LOG_BUTTON_PRESSED: {
                return context.getString(R.string.activity_log_button_pressed, devItem.desc);
            }

            // Movement from a sensor and from a brain share the same fixed text, which takes no
            // device name.
            case LOG_MOVEMENT:
            case LOG_BRAIN_MOVEMENT_DETECTED: {
                return context.getString(R.string.activity_log_movement_detected);
            }

            // Status 0 or 1 gives the locked or unlocked text, worded for code 1, code 5 or any
            // other code. Status 3 handles codes 1, 2, 4, 5 and 7, and for any other code falls
            // through into the status-5 block, which falls through to the status-2 text when its
            // codes do not match. For example status 3 with code 3 returns the opened-locked text;
            // other statuses end in the unknown string.
            case LOG_GOWAY_LOCK_STATE: {
                switch ((Integer) status) {
                    case 0: {
                        int action = ActionType.code(actionType);
                        if (action == 1) {
                            return context.getString(R.string.status_gowaylock_close_locked_manually, devItem.desc);
                        }
                        if (action == 5) {
                            return context.getString(R.string.status_gowaylock_close_locked_button, devItem.desc);
                        }
                        return context.getString(R.string.status_gowaylock_close_locked_api, devItem.desc);
                    }
                    case 1: {
                        int action = ActionType.code(actionType);
                        if (action == 1) {
                            return context.getString(R.string.status_gowaylock_close_unlocked_manually, devItem.desc);
                        }
                        if (action == 5) {
                            return context.getString(R.string.status_gowaylock_close_unlocked_button, devItem.desc);
                        }
                        return context.getString(R.string.status_gowaylock_close_unlocked_api, devItem.desc);
                    }
                    case 3: {
                        int action = ActionType.code(actionType);
                        if (action == 1) {
                            return context.getString(R.string.status_gowaylock_opened_manually, devItem.desc);
                        }
                        if (action == 2 || action == 4) {
                            return context.getString(R.string.status_gowaylock_opened_api, devItem.desc);
                        }
                        if (action == 5) {
                            return context.getString(R.string.status_gowaylock_opened_button, devItem.desc);
                        }
                        if (action == 7) {
                            return context.getString(R.string.status_gowaylock_opened_knock, devItem.desc);
                        }
                    }
                    // falls through
                    case 5: {
                        // Reached for status 5 and, by fall-through, for status 3 with a code not
                        // handled above.
                        int action = ActionType.code(actionType);
                        if (action == 1) {
                            return context.getString(R.string.activity_log_unlocked_manual_read, devItem.desc);
                        }
                        if (action == 2 || action == 4) {
                            return context.getString(R.string.activity_log_unlocked_api_read, devItem.desc);
                        }
                        if (action == 5) {
                            return context.getString(R.string.activity_log_unlocked_by_button_read, devItem.desc);
                        }
                        if (action == 7) {
                            return context.getString(R.string.activity_log_unlocked_knock_read, devItem.desc);
                        }
                    }
                    // falls through
                    case 2:
                        return context.getString(R.string.status_gowaylock_opened_locked, devItem.desc);
                }
                break;
            }

            // Each location-protect type has text only for statuses 0 and 1; any other value
            // breaks out to the unknown string. The period and trigger types below take no user
            // name.
            case LOG_LOCATION_PROTECT_MANUAL: {
                switch ((Integer) status) {
                    case 0:
                        return context.getString(R.string.log_location_protect_manual_off, userNameWithoutHtmlTags);

                    case 1:
                        return context.getString(R.string.log_location_protect_manual_on, userNameWithoutHtmlTags);
                }
                break;
            }
            case LOG_LOCATION_PROTECT_LOCALIZATION: {
                switch ((Integer) status) {
                    case 0:
                        return context.getString(R.string.log_location_protect_localization_off, userNameWithoutHtmlTags);

                    case 1:
                        return context.getString(R.string.log_location_protect_localization_on, userNameWithoutHtmlTags);
                }
                break;
            }
            case LOG_LOCATION_PROTECT_PERIOD: {
                switch ((Integer) status) {
                    case 0:
                        return context.getString(R.string.log_location_protect_period_off);

                    case 1:
                        return context.getString(R.string.log_location_protect_period_on);
                }
                break;
            }
            case LOG_LOCATION_PROTECT_TRIGGER: {
                switch ((Integer) status) {
                    case 0:
                        return context.getString(R.string.log_location_protect_trigger_off);

                    case 1:
                        return context.getString(R.string.log_location_protect_trigger_on);
                }
                break;
            }

            case LOG_BUTTON_PRESSED_TAMPER: {
                if ((Integer) status == 1) {
                    return context.getString(R.string.activity_log_unpressed_tamper, devItem.desc);
                }
                return context.getString(R.string.activity_log_pressed_tamper, devItem.desc);
            }

            case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ROLLER:
            case LOG_READ_MULTIPLE_OPEN_CLOSE_ROLLER: {
                int action = ActionType.code(actionType);
                if (action == 2) {
                    switch ((Integer) status) {
                        case 1:
                            return context.getString(R.string.activity_log_roller_opened_trigger, devItem.desc);
                        case 2:
                            return context.getString(R.string.activity_log_roller_closed_trigger, devItem.desc);
                        default:
                            return context.getString(R.string.activity_log_roller_stopped_trigger, devItem.desc);
                    }
                }
                if (action == 3 || action == 4) {
                    switch ((Integer) status) {
                        case 1:
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_roller_opened_myself, devItem.desc);
                            } else {
                                return context.getString(R.string.activity_log_roller_opened_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                        case 2:
                            if (userUid.equals(User.getUid(context))) {
                                return context.getString(R.string.activity_log_roller_closed_myself, devItem.desc);
                            } else {
                                return context.getString(R.string.activity_log_roller_closed_user, userNameWithoutHtmlTags, devItem.desc);
                            }
                        default:
                            return context.getString(R.string.activity_log_roller_stopped_user, userNameWithoutHtmlTags, devItem.desc);
                    }
                }
                switch ((Integer) status) {
                    case 1:
                        return context.getString(R.string.activity_log_roller_opened_manual, devItem.desc);
                    case 2:
                        return context.getString(R.string.activity_log_roller_closed_manual, devItem.desc);
                    default:
                        return context.getString(R.string.activity_log_roller_stopped_manual, devItem.desc);
                }
            }

            case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT:
            case LOG_READ_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT: {
                int action = ActionType.code(actionType);
                if (action == 2) {
                    switch ((Integer) status) {
                        case 2:
                            return context.getString(R.string.activity_log_garage_door_enter, userNameWithoutHtmlTags, devItem.desc);
                        case 3:
                            return context.getString(R.string.activity_log_garage_door_exit, userNameWithoutHtmlTags, devItem.desc);
                        default:
                            return context.getString(R.string.activity_log_actuated_trigger, devItem.desc);
                    }
                }
                if (action == 3 || action == 4) {
                    if (userUid.equals(User.getUid(context))) {
                        return context.getString(R.string.activity_log_actuated_myself, devItem.desc);
                    }
                    return context.getString(R.string.activity_log_actuated_user, userNameWithoutHtmlTags, devItem.desc);
                }
                return context.getString(R.string.activity_log_actuated_manual, devItem.desc);
            }

            // Every listed action formats the same prefix string with the user name and an
            // action-specific string. The switch reads status as a BeaconAction, which is what
            // fillFromJson and the Parcel constructor store for this type.
            case LOG_BEACON_DETECTED: {
                switch ((BeaconAction) this.status) {
                    case EXECUTE:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_execute));
                    case ASK:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ask));
                    case IGNORE:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ignore_wait));
                    case BLE_DISABLED:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ble_disabled));
                    case RETRY:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_retry));
                    case ASK_SETTING:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ask_always));
                    case ASK_WRONG_TRANSPORT:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ask_wrong_transport));
                    case IOS_FIRST_TIME:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_ask_ios_first_time));
                    case ACTIVITY_PERMISSIONS_OFF:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_activity_permissions_off));
                    case PHOTOCELL_EXIT:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_switcher_photocell));
                    case LIMITED_FREE_USAGE:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_limited_free_usage));
                    case LIMITED_BARRIER:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_limited_barrier));
                    case NO_RESERVATION:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_limited_no_reservation));
                    case IGNORE_SETTING_WALKING:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                        context.getString(R.string.log_beacon_detected_ignore_setting_walking));
                    case IGNORE_SETTING_VEHICLE:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                        context.getString(R.string.log_beacon_detected_ignore_setting_vehicle));
                    case ASK_WALKING:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                        context.getString(R.string.log_beacon_detected_ask_walking));
                    case ASK_VEHICLE:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                        context.getString(R.string.log_beacon_detected_ask_vehicle));
                    case MAX_CONNECTIONS_REACHED:
                        return context.getString(R.string.log_beacon_detected_prefix, userNameWithoutHtmlTags,
                                context.getString(R.string.log_beacon_detected_max_connections_reached));
                }
                // UNKNOWN, RESET_SERVICE, ASSISTANT_ACTION and WIDGET_ACTION reach this throw;
                // bindView catches it and hides the row.
                throw new Exception("Log status not supported");
            }

            // The emergency unlock text does not depend on status; it chooses between myself and
            // user wording only.
            case LOG_WRITE_OPEN_CLOSE_LOCK_EMERGENCY: {
                if (userUid.equals(User.getUid(context))) {
                    return context.getString(R.string.activity_log_unlocked_by_emergency_myself, devItem.desc);
                } else {
                    return context.getString(R.string.activity_log_unlocked_by_emergency_user, userNameWithoutHtmlTags, devItem.desc);
                }
            }

            case LOG_BRAIN_VIDEO: {
                return context.getString(R.string.activity_log_video_recorded);
            }

            case LOG_BRAIN_INTERNET_STATUS:
            case LOG_BRAIN_INTERNET_STATUS_HIDDEN: {
                if ((Integer) status == 1) {
                    return context.getString(R.string.has_connection, devItem.desc);
                } else {
                    return context.getString(R.string.has_no_connection, devItem.desc);
                }
            }

            case LOG_BRAIN_POWER: {
                if ((Integer) status == 0) {
                    return context.getString(R.string.activity_log_secondary_battery);
                }
                return context.getString(R.string.activity_log_connected_main_power);
            }

            case LOG_BRAIN_INHIBITION: {
                if ((Integer) status == 0) {
                    return context.getString(R.string.activity_log_inhibition_finish);
                }
                return context.getString(R.string.activity_log_inhibition_start);
            }

            case LOG_BRAIN_REBOOT_DETECTED: {
                return context.getString(R.string.activity_log_brain_reboot, devItem.desc);
            }

            case LOG_BRAIN_BATTERY_FAULT:
                return context.getString(R.string.activity_log_battery_fault);

            // Arriving and leaving insert locationName, walking and vehicle activity have fixed
            // texts, and every other event, such as ROOM_ENTER, gets the no-GPS text.
            case LOG_USER: {
                switch (((LocationEvent) this.status)) {
                    case LOCATION_ARRIVING:
                        return context.getString(R.string.arriving_to_location, locationName);
                    case LOCATION_LEAVING:
                        return context.getString(R.string.leaving_from_location, locationName);
                    case DETECTED_ACTIVITY_WALKING:
                        return context.getString(R.string.activity_log_user_walk);
                    case DETECTED_ACTIVITY_VEHICLE:
                        return context.getString(R.string.activity_log_user_vehicle);
                    default:
                        return context.getString(R.string.alert_no_gps_coordinates);
                }
            }

            case LOG_DEVICE_UPDATE_AVAILABLE: {
                return context.getString(R.string.device_firmware_update_available_info, devItem.desc);
            }
            case LOG_DEVICE_LOST:
                return context.getString(R.string.activity_log_device_lost, devItem.desc);
            // The check errors return fixed texts that take no device, so they work for entries
            // without a device uid.
            case LOG_CHECK_LOCATION_SERVICES_ERROR:
                return context.getString(R.string.check_location_services_short_description);
            case LOG_CHECK_USER_LOCATION_SHARING_ERROR:
                return context.getString(R.string.check_user_location_sharing_short_description);
            case LOG_CHECK_LOCATION_PERMISSION_ERROR:
                return context.getString(R.string.check_location_permission_short_description);
            case LOG_CHECK_NOTIFICATIONS_ERROR:
                return context.getString(R.string.check_notifications_permission_short_description);
            case LOG_CHECK_ACTIVITY_RECOGNITION_ERROR:
                return context.getString(R.string.check_activity_recognition_short_description);
            case LOG_CHECK_ADDITIONAL_MOBILE_CONFIGURATION_ERROR:
                return context.getString(R.string.check_additional_mobile_config_short_description);
            case LOG_CHECK_BLUETOOTH_STATUS_ERROR:
                return context.getString(R.string.check_bluetooth_short_description);
            // The remaining-uses texts insert the device name, so they need devItem to be set.
            case LOG_REMAINING_USES_WARNING:
                return context.getString(R.string.common_few_automatic_opens_remaining, devItem.desc);
            case LOG_NO_REMAINING_USES:
                return context.getString(R.string.common_no_automatic_opens_remaining, devItem.desc);

            case LOG_NFC_UPDATE:
                return context.getString(R.string.alert_unsynchronized_nfc_list_device, devItem.desc);

            case LOG_LOCATION_WITHOUT_COORDINATES:
                return context.getString(R.string.alert_no_gps_coordinates);
        }

        // Reached when a branch breaks without returning, or when the logType has no case above,
        // such as LOG_VIBRATION.
        return context.getString(R.string.unknown);
    }

    /**
     * Picks the drawable for this entry. When a device is known, by uid or as a template from
     * deviceType when uid is null, the device decides: its status icon for an Integer status, its
     * plain icon otherwise. Only without a device does the switch on logType choose, with
     * empty_128 for types it does not list.
     */
    public Drawable getStatusIcon(Context context) {
        DeviceInfo devItem = uid != null ? Device.getDevice(context, uid) : null;
        if (uid == null) {
            try {
                devItem = Device.createFromType(deviceType, deviceType);
            } catch (DeviceTypeNotSupportedException e) {
            }
        }

        int resourceIcon = R.drawable.empty_128;

        if (devItem != null) {
            // For example an entry with status 1 and a known device gets that device's icon for
            // status 1, whatever the logType.
            if (status instanceof Integer) {
                resourceIcon = devItem.getDeviceIconStatus((Integer) status);
            } else {
                resourceIcon = devItem.getDeviceIcon();
            }
        } else {
            // Without a device the icon comes from logType and, where needed, status. Lock writes
            // use the closed lock for 0 and the opened lock for 1 or 3, and keep empty_128 for any
            // other status.
            switch (logType) {
                case LOG_WRITE_OPEN_CLOSE_LOCK:
                case LOG_WRITE_OPEN_CLOSE_LOCK_EMERGENCY: {
                    switch ((Integer) status) {
                        case 0:
                            resourceIcon = R.drawable.icon_lock_closed;
                            break;
                        case 1:
                        case 3:
                            resourceIcon = R.drawable.icon_lock_opened;
                            break;
                    }
                    break;
                }

                // These two use the status icon of deviceType, which is NO_DEVICE unless the field
                // was set on the entry.
                case LOG_READ_OPEN_CLOSE_LOCK:
                case LOG_FLOOD:
                    resourceIcon = Device.getDeviceIconStatus(deviceType, (Integer) status);
                    break;

                case LOG_TEMPERATURE_HUMIDITY: {
                    resourceIcon = R.drawable.thermometer;
                    break;
                }

                case LOG_ACCELEROMETER:
                case LOG_BRAIN_VIDEO:
                case LOG_BRAIN_MOVEMENT_DETECTED: {
                    resourceIcon = R.drawable.senser;
                    break;
                }

                case LOG_BATTERY:
                case LOG_BRAIN_BATTERY_FAULT: {
                    resourceIcon = R.drawable.icon_battery_log;
                    break;
                }

                case LOG_WRITE_MULTIPLE_OPEN_CLOSE:
                case LOG_READ_MULTIPLE_OPEN_CLOSE:
                case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE:
                case LOG_READ_MULTIPLE_OPEN_CLOSE_ONE:
                case LOG_RELAY_ACTION_DELAYED: {
                    // Access-door entries map status 2 to the enter icon and 3 to the exit icon;
                    // every other combination uses the status icon of deviceType. Each break
                    // inside the if leaves the whole case.
                    if (deviceType == Device.DeviceType.ACCESS_DOOR) {
                        int value = (Integer) status;
                        if (value == 2) {
                            resourceIcon = R.drawable.icon_enter;
                            break;
                        }
                        if (value == 3) {
                            resourceIcon = R.drawable.icon_exit;
                            break;
                        }
                    }
                    resourceIcon = Device.getDeviceIconStatus(deviceType, (Integer) status);
                    break;
                }

                case LOG_MOISTURE: {
                    resourceIcon = R.drawable.icon_humidity;
                    break;
                }

                case LOG_DELETE_ALL_USERS:
                    resourceIcon = Device.getDeviceIcon(deviceType);
                    break;

                case LOG_BUTTON_PRESSED: {
                    resourceIcon = R.drawable.icon_button_pressed;
                    break;
                }

                case LOG_MOVEMENT: {
                    resourceIcon = R.drawable.icon_movement;
                    break;
                }

                // Status 0 or 2 gives the closed lock, and 1, 3 or 5 the opened lock; any other
                // status keeps empty_128.
                case LOG_GOWAY_LOCK_STATE: {
                    switch ((Integer) status) {
                        case 0:
                        case 2:
                            resourceIcon = R.drawable.icon_lock_closed;
                            break;
                        case 1:
                        case 3:
                        case 5:
                            resourceIcon = R.drawable.icon_lock_opened;
                            break;
                    }
                    break;
                }

                case LOG_LOCATION_PROTECT_MANUAL:
                case LOG_LOCATION_PROTECT_LOCALIZATION:
                case LOG_LOCATION_PROTECT_PERIOD:
                case LOG_LOCATION_PROTECT_TRIGGER:
                    resourceIcon = R.drawable.icon_protect;
                    break;

                case LOG_BUTTON_PRESSED_TAMPER: {
                    if ((Integer) status == 1) {
                        resourceIcon = R.drawable.icon_unlock;
                    } else {
                        resourceIcon = R.drawable.icon_lock;
                    }
                    break;
                }

                case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ROLLER:
                case LOG_READ_MULTIPLE_OPEN_CLOSE_ROLLER:
                    resourceIcon = Device.getDeviceIconStatus(Device.DeviceType.ROLLER, (Integer) status);
                    break;

                // Only action code 2 tells enter (status 2) from exit (status 3); every other
                // code, and every other status, uses the ACCESS_DOOR icon for status 1.
                case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT:
                case LOG_READ_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT: {
                    int action = ActionType.code(actionType);
                    if (action != 2) {
                        resourceIcon = Device.getDeviceIconStatus(Device.DeviceType.ACCESS_DOOR, 1);
                        break;
                    }
                    switch ((Integer) status) {
                        case 2:
                            resourceIcon = R.drawable.icon_enter;
                            break;
                        case 3:
                            resourceIcon = R.drawable.icon_exit;
                            break;
                        default:
                            resourceIcon = Device.getDeviceIconStatus(Device.DeviceType.ACCESS_DOOR, 1);
                            break;
                    }
                    break;
                }

                case LOG_BEACON_DETECTED: {
                    resourceIcon = R.drawable.icon_beacon;
                    break;
                }

                // The hidden internet-status type has no body and falls into the next case, so
                // both types share one icon rule.
                case LOG_BRAIN_INTERNET_STATUS_HIDDEN:

                case LOG_BRAIN_INTERNET_STATUS: {
                    if ((Integer) status == 1) {
                        resourceIcon = R.drawable.icon_connection;
                    } else {
                        resourceIcon = R.drawable.icon_no_connection;
                    }
                    break;
                }

                case LOG_BRAIN_POWER: {
                    if ((Integer) status == 0) {
                        resourceIcon = R.drawable.plug_disconnected;
                    } else {
                        resourceIcon = R.drawable.plug_connected;
                    }
                    break;
                }

                case LOG_BRAIN_INHIBITION: {
                    ((Integer) status).intValue();
                    resourceIcon = R.drawable.icon_bluetooth;
                    break;
                }

                case LOG_BRAIN_REBOOT_DETECTED: {
                    resourceIcon = R.drawable.icon_standby;
                    break;
                }

                // User events pick zone, activity or position icons; any event not listed, such as
                // ROOM_ENTER, gets the position icon.
                case LOG_USER: {
                    switch (((LocationEvent) this.status)) {
                        case LOCATION_ARRIVING:
                            resourceIcon = R.drawable.icon_zone_enter;
                            break;
                        case LOCATION_LEAVING:
                            resourceIcon = R.drawable.icon_zone_exit;
                            break;
                        case DETECTED_ACTIVITY_WALKING:
                            resourceIcon = R.drawable.icon_person_home;
                            break;
                        case DETECTED_ACTIVITY_VEHICLE:
                            resourceIcon = R.drawable.icon_vehicle;
                            break;
                        default:
                            resourceIcon = R.drawable.icon_position;
                            break;
                    }
                    break;
                }

                case LOG_DEVICE_UPDATE_AVAILABLE: {
                    resourceIcon = R.drawable.icon_log_update;
                    break;
                }

                // A lost device and a Bluetooth check error share the Bluetooth icon.
                case LOG_DEVICE_LOST:
                case LOG_CHECK_BLUETOOTH_STATUS_ERROR:
                    resourceIcon = R.drawable.icon_bluetooth;
                    break;

                case LOG_CHECK_LOCATION_SERVICES_ERROR:
                case LOG_CHECK_USER_LOCATION_SHARING_ERROR:
                case LOG_CHECK_LOCATION_PERMISSION_ERROR:
                case LOG_LOCATION_WITHOUT_COORDINATES:
                    resourceIcon = R.drawable.icon_position;
                    break;
                case LOG_CHECK_NOTIFICATIONS_ERROR:
                case LOG_REMAINING_USES_WARNING:
                case LOG_NO_REMAINING_USES:
                    resourceIcon = R.drawable.icon_exclamation;
                    break;
                case LOG_CHECK_ACTIVITY_RECOGNITION_ERROR:
                    resourceIcon = R.drawable.icon_person_away;
                    break;
                case LOG_CHECK_ADDITIONAL_MOBILE_CONFIGURATION_ERROR:
                    resourceIcon = R.drawable.icon_settings;
                    break;
            }
        }

        // ContextCompat.getDrawable can return a drawable that shares state with other loads of
        // the same resource, which is why bindView calls mutate() before tinting the result.
        return ContextCompat.getDrawable(context, resourceIcon);
    }

    /**
     * Only the lock-write, lock-state and multiple-open-close types get a colour other than white,
     * chosen by status and, for the multiple group, by deviceType. Every other type, and every
     * status not listed, gives white. These types expect an Integer status.
     */
    public int getStatusColor(Context context) {
        switch (logType) {
            case LOG_WRITE_OPEN_CLOSE_LOCK:
            case LOG_WRITE_OPEN_CLOSE_LOCK_EMERGENCY: {
                // Status 0 gives grey_button and 1, 2 or 3 blue; the emergency type shares this
                // mapping.
                switch ((Integer) status) {
                    case 0:
                        return context.getColor(R.color.grey_button);
                    case 1:
                    case 2:
                    case 3:
                        return context.getColor(R.color.blue_actionbar);
                }
                return context.getColor(R.color.white);
            }

            // Status 0 or 1 gives grey_button and 2, 3 or 5 blue.
            case LOG_GOWAY_LOCK_STATE: {
                switch ((Integer) status) {
                    case 0:
                    case 1:
                        return context.getColor(R.color.grey_button);
                    case 2:
                    case 3:
                    case 5:
                        return context.getColor(R.color.blue_actionbar);
                }
                return context.getColor(R.color.white);
            }

            case LOG_WRITE_MULTIPLE_OPEN_CLOSE:
            case LOG_READ_MULTIPLE_OPEN_CLOSE:
            case LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE:
            case LOG_READ_MULTIPLE_OPEN_CLOSE_ONE:
            case LOG_RELAY_ACTION_DELAYED: {
                // Status 0 is grey for ROLLER, blue for PLUG_FLOOD and grey_button otherwise;
                // status 1 is grey_button for PLUG_FLOOD and blue otherwise; 2 is blue and 3
                // grey_button. For example a ROLLER at status 0 gets grey, and a PLUG_FLOOD at
                // status 1 gets grey_button.
                switch ((Integer) status) {
                    case 0:
                        if (deviceType == Device.DeviceType.ROLLER) {
                            return context.getColor(R.color.grey);
                        } else if (deviceType == Device.DeviceType.PLUG_FLOOD) {
                            return context.getColor(R.color.blue_actionbar);
                        } else {
                            return context.getColor(R.color.grey_button);
                        }

                    case 1:
                        if (deviceType == Device.DeviceType.PLUG_FLOOD) {
                            return context.getColor(R.color.grey_button);
                        }
                        return context.getColor(R.color.blue_actionbar);

                    case 2:
                        return context.getColor(R.color.blue_actionbar);

                    case 3:
                        return context.getColor(R.color.grey_button);
                }
                return context.getColor(R.color.white);
            }
        }

        return context.getColor(R.color.white);
    }

    /**
     * Each constant carries the numeric code of the log_type JSON field, which toJson writes and
     * fillFromJson matches to the first constant with that code. The codes are not contiguous. The
     * Parcel carries the name instead, so renaming a constant changes parcels but not JSON.
     * fillFromJson looks up LOG_NO_TYPE by name, so that constant must keep its name.
     */
    public enum LogType {
        LOG_NO_TYPE(0),
        LOG_WRITE_OPEN_CLOSE_LOCK(1),
        LOG_READ_OPEN_CLOSE_LOCK(2),
        LOG_TEMPERATURE_HUMIDITY(3),
        LOG_ACCELEROMETER(4),
        LOG_VIBRATION(5),
        LOG_BATTERY(6),
        LOG_LOCATING(7),
        LOG_PAIRING_FREQ(8),
        LOG_TXPOWER(9),
        LOG_WRITE_MULTIPLE_OPEN_CLOSE(10),
        LOG_READ_MULTIPLE_OPEN_CLOSE(11),
        LOG_TIMER(12),
        LOG_CONSUMPTION(13),
        LOG_MOISTURE(14),
        LOG_FLOOD(15),
        LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE(18),
        LOG_DEVICE_INFORMATION(19),
        LOG_PERIODIC_READ_OPEN_CLOSE(22),
        LOG_PERIODIC_READ_FLOOD(23),
        LOG_READ_MULTIPLE_OPEN_CLOSE_ONE(24),
        LOG_ACCELEROMETER_SENSIBILITY(25),
        LOG_RELAY_ACTION_DELAYED(26),
        LOG_DELETE_ALL_USERS(29),
        LOG_READ_OPEN_CLOSE_LOCK_AUTOMATIC(30),
        LOG_COMMUNICATION_BLE(31),
        LOG_RESET_FACTORY(32),
        LOG_BUTTON_PRESSED(33),
        LOG_THERMOSTAT_STATE_WRITE(35),
        LOG_MOVEMENT(36),
        LOG_THERMOSTAT_STATE_READ(38),
        LOG_GOWAY_LOCK_STATE(39),
        LOG_LOCATION_PROTECT_MANUAL(200),
        LOG_LOCATION_PROTECT_LOCALIZATION(201),
        LOG_LOCATION_PROTECT_PERIOD(202),
        LOG_LOCATION_PROTECT_TRIGGER(203),
        LOG_BUTTON_PRESSED_TAMPER(210),
        LOG_CONSUMPTION_STATUS(211),
        LOG_WRITE_MULTIPLE_OPEN_CLOSE_ROLLER(212),
        LOG_READ_MULTIPLE_OPEN_CLOSE_ROLLER(213),
        LOG_WRITE_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT(214),
        LOG_READ_MULTIPLE_OPEN_CLOSE_ENTRY_EXIT(215),
        LOG_BEACON_DETECTED(216),
        LOG_WRITE_OPEN_CLOSE_LOCK_EMERGENCY(217),
        LOG_READ_MULTIPLE_OPEN_CLOSE_PLUG_FLOOD(218),
        LOG_TEST(225),
        LOG_ERROR(240),
        LOG_BRAIN_VIDEO(256),
        LOG_BRAIN_INTERNET_STATUS(257),
        LOG_BRAIN_PAIRING_MODE(258),
        LOG_BRAIN_BUTTON_PRESSED(259),
        LOG_BRAIN_FACTORY_RESET(260),
        LOG_BRAIN_BATTERY(261),
        LOG_BRAIN_MOVEMENT_DETECTED(262),
        LOG_VISION_VOICE_CALLING(263),
        LOG_BRAIN_POWER(264),
        LOG_BRAIN_INHIBITION(265),
        LOG_BRAIN_INTERNET_STATUS_HIDDEN(266),
        LOG_BRAIN_KERNEL_PANIC(267),
        LOG_BRAIN_REBOOT_DETECTED(268),
        LOG_BRAIN_INTERFACE_CONNECTION_CHANGED(269),
        LOG_BRAIN_INTERNET_STATUS_CANCEL(270),
        LOG_BRAIN_UPLOAD_LOGS(271),
        LOG_BRAIN_BATTERY_FAULT(272),
        /**
         * Shares code 272 with LOG_BRAIN_BATTERY_FAULT. The code lookup in fillFromJson returns
         * the first constant it finds, so the declaration order decides which of the two a code of
         * 272 produces.
         */
        BRAIN_BATTERY_FAULT(272),
        BRAIN_PAIRING_CONFIRM_START_HIDDEN(273),
        BRAIN_PAIRING_CONFIRM_STOP_HIDDEN(274),
        READ_OPEN_CLOSE_GOWAY_LOCK_HIDDEN(400),
        READ_MULTIPLE_OPEN_CLOSE_HIDDEN(401),
        WRITE_OPEN_CLOSE_LOCK_HIDDEN(402),
        BLE_LINK_HIDDEN(403),
        BLE_UNLINK_HIDDEN(404),
        BATTERY_HIDDEN(405),
        READ_MULTIPLE_OPEN_CLOSE_GARAGE_LIMIT_REACHED_DOOR_HIDDEN(406),
        UPDATE_EXTENDED_REGIONS(407),
        /**
         * fillFromJson never reaches this constant through its code: it sets LOG_USER whenever
         * latitude is present and reads log_type as a LocationEvent code.
         */
        LOG_USER(3000),
        LOG_DEVICE_UPDATE_AVAILABLE(10001),
        LOG_DEVICE_LOST(10002),
        LOG_SINGLE_CHECK_WITH_ERROR(10003),
        LOG_MULTIPLE_CHECK_WITH_ERROR(10004),
        LOG_CHECK_LOCATION_SERVICES_ERROR(10005),
        LOG_CHECK_USER_LOCATION_SHARING_ERROR(10006),
        LOG_CHECK_LOCATION_PERMISSION_ERROR(10007),
        LOG_CHECK_NOTIFICATIONS_ERROR(10008),
        LOG_CHECK_ACTIVITY_RECOGNITION_ERROR(10009),
        LOG_CHECK_ADDITIONAL_MOBILE_CONFIGURATION_ERROR(10010),
        LOG_CHECK_BLUETOOTH_STATUS_ERROR(10011),
        LOG_REMAINING_USES_WARNING(10012),
        LOG_NO_REMAINING_USES(10013),
        LOG_NFC_UPDATE(10014),
        LOG_LOCATION_WITHOUT_COORDINATES(10015);

        /**
         * The value matched against the log_type field by fillFromJson and written by toJson.
         */
        public final int code;

        LogType(int code) {
            this.code = code;
        }
    }

    /**
     * Codes of user-position events, matched against log_type when the JSON has latitude.
     * Unmatched codes are looked up by the name UNKNOWN, so that constant must keep its name or
     * valueOf throws.
     */
    public enum LocationEvent {
        UNKNOWN(0),
        POSITION(1),
        ROOM_ENTER(2),
        ROOM_EXIT(3),
        LOCATION_ENTER(4),
        LOCATION_EXIT(5),
        LOCATION_ARRIVING(6),
        BEGIN_SHARE_POSITION(7),
        END_SHARE_POSITION(8),
        LOCATION_LEAVING(9),
        WATCH_FALL(10),
        WATCH_FALL_INSIDE_LOCATION(11),
        PULSE_HIGH(12),
        PULSE_HIGH_INSIDE_LOCATION(13),
        PULSE_LOW(14),
        PULSE_LOW_INSIDE_LOCATION(15),
        SECURITY_ZONE_ENTER(16),
        SECURITY_ZONE_EXIT(17),
        DETECTED_ACTIVITY_VEHICLE(18),
        DETECTED_ACTIVITY_WALKING(19),
        DETECTED_ACTIVITY_STILL(20),
        RESET_SERVICE(21);

        public final int code;

        LocationEvent(int code) {
            this.code = code;
        }
    }

    /**
     * Outcomes of a beacon detection, matched against the status field of LOG_BEACON_DETECTED
     * entries. fillFromJson looks up the name UNKNOWN for unmatched codes, so that constant must
     * keep its name. getStatusText has texts only for codes 1 to 18 and throws for the rest.
     */
    public enum BeaconAction {
        UNKNOWN(0),
        EXECUTE(1),
        ASK(2),
        IGNORE(3),
        BLE_DISABLED(4),
        RETRY(5),
        ASK_SETTING(6),
        ASK_WRONG_TRANSPORT(7),
        IOS_FIRST_TIME(8),
        ACTIVITY_PERMISSIONS_OFF(9),
        PHOTOCELL_EXIT(10),
        LIMITED_FREE_USAGE(11),
        LIMITED_BARRIER(12),
        NO_RESERVATION(13),
        IGNORE_SETTING_WALKING(14),
        IGNORE_SETTING_VEHICLE(15),
        ASK_WALKING(16),
        ASK_VEHICLE(17),
        MAX_CONNECTIONS_REACHED(18),
        RESET_SERVICE(19),
        ASSISTANT_ACTION(20),
        WIDGET_ACTION(21);

        /**
         * The value matched against the JSON status field by fillFromJson.
         */
        public final int code;

        BeaconAction(int code) {
            this.code = code;
        }
    }
}
