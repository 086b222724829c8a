package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;

import database.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.data.JsonModel;
import app.data.Reservation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a configurable schedule for room usage, meaning the days of week, time bounds
 * and dates on which the room can be reserved;
 */
public final class RoomSchedule extends JsonModel implements Parcelable
{


    /**
     * Parses a date string into a calendar object
     * @param dateComponents The date string in the format yyyy-MM-dd HH:mm:ss
     * @param timeZone The timezone of the stored date string
     * @param newTimeZone The timezone of the target calendar
     * @return The parsed calendar object, or null if it could not be parsed
     */
    public static Calendar parseDate(String dateComponents, TimeZone timeZone, TimeZone newTimeZone)
    {

        // Any failure, including an unparseable string or a null input, yields null rather than an
        // exception, so callers must check for null.
        try
        {
            // The pattern is case sensitive: "HH" is a 24-hour clock, so "2000-01-01 13:30:00"
            // parses as half past one in the afternoon.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(timeZone);

            Date date = dateFormat.parse(dateComponents);

            // The calendar starts in the source zone and is only then moved to the target zone, so
            // the instant is unchanged and only the field view differs.
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(date.getTime());

            return CalendarUtils.convertToTimeZone(calendar, newTimeZone);
        }
        catch (Exception e)
        {
            return null;
        }
    }


    /**
     * The schedule's begin (stored in the location's zone) as a calendar in the phone's zone; null when no begin
     * is stored or it cannot be read.
     */
    public Calendar getCalendar(Context context)
    {
        if (begin == null)
            return null;
        return parseDate(begin, timeZone(context), TimeZone.getDefault());
    }

    /****************************************************************************************************************
     * Fields
     */

    public String roomUid = null;
    public String roomName = null;
    /**
     * Stays UNKNOWN until the parcel or json loaders overwrite it from a numeric code.
     */
    public Room.RoomType roomType = Room.RoomType.UNKNOWN;

    /**
     * The limit of minutes that a reservation can last
     */
    public int limitMinutes = 60;
    /**
     * Loaded from "block_minutes" and kept in the parcel next to limitMinutes; this class never
     * reads it.
     */
    public int blockMinutes = 60;

    /**
     * If the room reservations can be held at any time of the day
     */
    public boolean allDay = false;

    /**
     * Only used if allDay is not active;
     * Each of these is used to determine if a reservation can be in a specific day of the week
     */
    public String begin = null, end = null;
    /**
     * A day flag of false means reservations are not offered on that weekday; describeDays lists
     * only the days set to true, in Monday to Sunday order.
     */
    public boolean monday = false, tuesday = false, wednesday=false, thursday=false,
            friday=false, saturday=false, sunday=false;

    /**
     * The specific dates on which reservations should be disabled for this room schedule;
     * Stored in milliseconds
     */
    public long[] excludedDays = null;

    /**
     * The number of users of this room schedule
     */
    public int numberOfUsers;


    /**
     * Simple container class used to hold a {@link Room}, a reservation and the schedule
     * that can be used on that room
     */
    public static final class RoomHolder
    {
        public Room room;
        public Reservation config;
        public RoomSchedule schedule;


    }

    /**
     * Default constructor
     */

    public RoomSchedule()
    {
    }

    /**
     * Parcel constructor
     * @param in The parcel to load this from
     */

    public RoomSchedule(Parcel in)
    {
        // The read order must match writeToParcel field by field; a reordered or missing read
        // shifts every later value.
        roomUid = in.readString();
        roomName = in.readString();
        // The enum travels as its numeric code, so a code unknown to nameForCode decides what
        // valueOf receives.
        roomType = Room.RoomType.valueOf(Room.RoomType.nameForCode(in.readInt()));
        limitMinutes = in.readInt();
        blockMinutes = in.readInt();
        allDay = in.readByte()!=0;
        begin = in.readString();
        end = in.readString();
        monday = in.readByte()!=0;
        tuesday = in.readByte()!=0;
        wednesday = in.readByte()!=0;
        thursday = in.readByte()!=0;
        friday = in.readByte()!=0;
        saturday = in.readByte()!=0;
        sunday = in.readByte()!=0;
        // createLongArray gives back null when null was written, so excludedDays keeps its null
        // state through a parcel.
        excludedDays = in.createLongArray();
        numberOfUsers = in.readInt();
    }

    /**
     * Loads this structure from a json representation
     * @param json The json object;
     * @return True if it was able to load its contents
     */
    @Override
    public boolean fromJson(JSONObject json)
    {
        // optString gives an empty string for a missing key, so an absent begin or end becomes ""
        // instead of null, and describeDays treats both as unparseable.
        this.roomUid = json.optString("room_uid");
        this.roomName= json.optString("room_name");
        this.roomType= Room.RoomType.valueOf(Room.RoomType.nameForCode(json.optInt("room_type")));
        // A missing key gives 0 here, not the field default of 60.
        this.limitMinutes = json.optInt("limit_minutes");
        this.blockMinutes = json.optInt("block_minutes");
        this.begin = json.optString("begin");
        this.end = json.optString("end");
        this.monday = json.optBoolean("monday");
        this.tuesday = json.optBoolean("tuesday");
        this.wednesday = json.optBoolean("wednesday");
        this.thursday = json.optBoolean("thursday");
        this.friday = json.optBoolean("friday");
        this.saturday = json.optBoolean("saturday");
        this.sunday = json.optBoolean("sunday");
        this.allDay = json.optBoolean("all_day");

        // Parsed in the device's default time zone, so each excluded day is stored as local
        // midnight in milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //load the excluded days
        JSONArray array = json.optJSONArray("excluded_days");
        // An empty or missing array leaves excludedDays as it was, null on a new instance.
        if(array != null && array.length() > 0)
        {
            this.excludedDays = new long[array.length()];
            for(int i =0; i<array.length(); i++)
            {
                try
                {
                    // An unparseable entry is skipped and its slot keeps 0, so the array length
                    // always equals the json array length.
                    this.excludedDays[i] = dateFormat.parse(array.optString(i)).getTime();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        }

        this.numberOfUsers = json.optInt("number_of_users");

        // Always reports success; malformed values fall back to defaults instead of failing the
        // load.
        return true;
    }

    public static final Creator<RoomSchedule> CREATOR = new Creator<RoomSchedule>()
    {
        @Override
        public RoomSchedule createFromParcel(Parcel in)
        {
            return new RoomSchedule(in);
        }

        @Override
        public RoomSchedule[] newArray(int size)
        {
            return new RoomSchedule[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parses the begin time of the room schedule in its location's time zone
     * @return The start time of the room schedule as a calendar
     */
    public Calendar startCalendar(Context context)
    {
        // The same zone is used for parsing and for the result, so the later conversion keeps the
        // wall clock time as written.
        TimeZone tz = this.timeZone(context);
        if(this.allDay)
        {
            // All day schedules overwrite begin with a fixed midnight, which also replaces any
            // stored begin value on this instance.
            this.begin = "2000-01-01 00:00:00";
        }

        return this.parseDate(this.begin, this.timeZone(context), tz);
    }

    /**
     * Parses the end time of the room schedule in its location's time zone
     * @return The end time of the room schedule as a calendar
     */
    public Calendar endCalendar(Context context)
    {
        TimeZone tz = this.timeZone(context);
        if(this.allDay)
        {
            // The end is set to the same midnight as the start, so an all day schedule has equal
            // start and end calendars.
            this.end = "2000-01-01 00:00:00";
        }

        return this.parseDate(this.end, this.timeZone(context), tz);
    }

    public TimeZone timeZone(Context context)
    {
        // The zone comes from the location setting on every call; TimeZone.getTimeZone falls back
        // to GMT for an ID it does not recognise.
        String locationCode = Location.getTimezoneLocation(context);
        return TimeZone.getTimeZone(locationCode);
    }

    /**
     * Used to convert the date components into a simple string to pass to the user
     * @return The day of the week when the room can be used (includes start, end time and day of week)
     */
    public String describeDays(Context context)
    {
        //Check date can be parsed first
        if(this.begin == null || this.begin.isEmpty() || this.end == null || this.end.isEmpty())
        {
            // Returns null even for all day schedules when begin or end is empty, since the checks
            // run before the all day branch.
            return null;
        }

        List<String> daysAvailable = new ArrayList<>();
        if(this.monday)
        {
            daysAvailable.add(context.getString(R.string.monday));
        }
        if(this.tuesday)
        {
            daysAvailable.add(context.getString(R.string.tuesday));
        }
        if(this.wednesday)
        {
            daysAvailable.add(context.getString(R.string.wednesday));
        }
        if(this.thursday)
        {
            daysAvailable.add(context.getString(R.string.thursday));
        }
        if(this.friday)
        {
            daysAvailable.add(context.getString(R.string.friday));
        }
        if(this.saturday)
        {
            daysAvailable.add(context.getString(R.string.saturday));
        }
        if(this.sunday)
        {
            daysAvailable.add(context.getString(R.string.sunday));
        }

        StringBuilder builder = new StringBuilder();

        for (int i =0; i<daysAvailable.size(); i++)
        {
            // Builds "A", "A and B", or "A, B and C": the separator goes before each middle item,
            // and " and " only before the last item of two or more.
            boolean isFirst = i==0;
            boolean isLast = i==daysAvailable.size()-1;
            if(!isFirst && !isLast)
            {
                builder.append(", ");
            }
            else if(isLast && daysAvailable.size()>1)
            {
                builder.append(" ").append(context.getString(R.string.and)).append(" ");
            }

            builder.append(daysAvailable.get(i));
        }

        // All day schedules show only the day list, with no times.
        if(this.allDay)
        {
            return builder.toString();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(this.timeZone(context));

        // parseDate may return null for a malformed begin or end, and getTime would then throw
        // here.
        String start = dateFormat.format(this.startCalendar(context).getTime());
        String end = dateFormat.format(this.endCalendar(context).getTime());

        // With no day flags set the builder is empty, so the result starts with a space before the
        // time range.
        builder.append(' ')
               .append(context.getString(R.string.from_day_to_day, start,
                                                              end).toLowerCase());

        return builder.toString();
    }

    /**
     * Used to set the start time as a formatted string
     */

    public void setBegin(Context context, Calendar calendar)
    {
        // The calendar is moved to the location zone first, so the stored string is in the same
        // zone that startCalendar later parses it with.
        calendar = CalendarUtils.convertToTimeZone(calendar, timeZone(context));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(this.timeZone(context));
        this.begin = dateFormat.format(calendar.getTime());
    }

    /**
     * Used to set the end time as a formatted string
     */

    public void setEnd(Context context, Calendar calendar)
    {
        calendar = CalendarUtils.convertToTimeZone(calendar, timeZone(context));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(this.timeZone(context));
        this.end = dateFormat.format(calendar.getTime());
    }

    /**
     * Converts this class into a json object
     * @return The json object
     */
    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put("room_uid", roomUid);
            json.put("room_name", roomName);
            // The numeric code is stored, matching fromJson, which reads "room_type" as an integer code.
            json.put("room_type", roomType.code);
            json.put("limit_minutes", this.limitMinutes);
            json.put("block_minutes", this.blockMinutes);
            json.put("begin", this.begin);
            json.put("end", this.end);
            json.put("monday", this.monday);
            json.put("tuesday", this.tuesday);
            json.put("wednesday", this.wednesday);
            json.put("thursday", this.thursday);
            json.put("friday", this.friday);
            json.put("saturday", this.saturday);
            json.put("sunday", this.sunday);
            json.put("all_day", this.allDay);

            //store the excluded dates
            if(this.excludedDays != null)
            {
                // Uses the device's default zone, matching fromJson, so an excluded day
                // round-trips to the same date string.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                JSONArray dates = new JSONArray();
                for(long date : this.excludedDays)
                {
                    dates.put(dateFormat.format(new Date(date)));
                }
                json.put("excluded_days", dates);
            }

            json.put("number_of_users", this.numberOfUsers);

            return json;
        }
        catch (Exception e)
        {
            // Any JSON error drops the whole object and returns null.
            return null;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(roomUid);
        dest.writeString(roomName);
        // Written as the numeric code so the parcel constructor can map it back through
        // nameForCode.
        dest.writeInt(roomType.code);
        dest.writeInt(this.limitMinutes);
        dest.writeInt(this.blockMinutes);
        dest.writeByte((byte)(this.allDay?1:0));
        dest.writeString(this.begin);
        dest.writeString(this.end);
        dest.writeByte((byte)(this.monday?1:0));
        dest.writeByte((byte)(this.tuesday?1:0));
        dest.writeByte((byte)(this.wednesday?1:0));
        dest.writeByte((byte)(this.thursday?1:0));
        dest.writeByte((byte)(this.friday?1:0));
        dest.writeByte((byte)(this.saturday?1:0));
        dest.writeByte((byte)(this.sunday?1:0));
        // writeLongArray accepts null, keeping the null case in step with createLongArray on the
        // reading side.
        dest.writeLongArray(this.excludedDays);
        dest.writeInt(this.numberOfUsers);
    }
}
