package com.sylemex.sentiolibrary.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.data.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends JsonModel
{

    /**
     * The class representing an event during a day
     */
    public class Event
    {
        public int type;
        public Date time;
        /**
         * Seconds are always written as "00", so two times that differ only in seconds format the
         * same.
         */
        public final SimpleDateFormat format = new SimpleDateFormat("HH:mm:00");

        public Event() {}

        /**
         * Constructs this class from a type and a date representation of the event time
         * @param type The event type
         * @param time The event time
         */
        public Event(int type, Date time)
        {
            this.type = type;
            this.time = time;
        }

        /**
         * Constructs this class from a type and a string representation for the event time
         * @param type The event type
         * @param time The event time in the format HH:mm:00
         */
        public Event(int type, String time)
        {
            this.type = type;
            try
            {
                this.time = format.parse(time);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Provides a string formatted representation of the date at which this event should be executed
         * @return The date representation
         */
        public String formatTime()
        {
            return this.format.format(time);
        }

        /**
         * Clones this class
         * @return The cloned instance
         */
        public Object clone()
        {
            return new Event(type, time);
        }

        @Override
        public boolean equals(Object object)
        {
            // Passing null throws here instead of returning false.
            if(!object.getClass().isAssignableFrom(Event.class))
            {
                return false;
            }

            Event e = (Event)object;
            // Equality compares the type and the formatted minute, not the raw Date, matching what
            // toBytes and toJson emit.
            return e.type == this.type && e.formatTime().equals(this.formatTime());
        }
    }

    /**************************************************************************************************
     * Fields
     */

    /**
     * The type of device this scheduling will be sent to
     * Used to determine the scheduling type that will be used
     */
    public Device.DeviceType deviceType;

    /**
     * A day of the week with its events
     */

    public final class Day
    {
        public int day;
        public ArrayList<Event> events = new ArrayList<Event>();
        
        public Day() {}

        public Day(int day)
        {
            this.day = day;
        }

        /**
         * The scheduling that owns this day
         */
        Schedule getSchedule()
        {
            return Schedule.this;
        }

        public JSONObject toJson()
        {
            JSONObject json = new JSONObject();
            JSONArray events = new JSONArray();
            try
            {
                json.put("day", this.day);
                for(Event e : this.events)
                {
                    JSONObject eventJson = new JSONObject();
                    try
                    {
                        eventJson.put("type", e.type);
                        eventJson.put("time", e.formatTime());
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                        eventJson = null;
                    }
                    events.put(eventJson);
                }
                json.put("events", events);

                return json;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        public Object clone()
        {
            Day day = new Day();
            day.day = this.day;
            day.events = new ArrayList<>();
            for(Event event : this.events)
            {
                day.events.add((Event)event.clone());
            }
            return day;
        }


    }

    /**
     * Arrays.asList has a fixed size: the seven days can be replaced but never added or removed,
     * and index i holds day i.
     */
    public final List<Day> days = Arrays.asList(
            new Day(0),
            new Day(1),
            new Day(2),
            new Day(3),
            new Day(4),
            new Day(5),
            new Day(6)
    );

    /**
     * Used to add a new event to this scheduling class if all checks are confirmed
     * @param time The time for the event
     * @param day The day for the event
     * @param type The event type
     * @return True if it was able to add
     */
    public boolean addEvent(String time, int day, int type)
    {
        // A midnight event replaces the first event of a day that already has events; the append
        // check below still runs after that.
        if(time.equals("00:00:00") && !days.get(day).events.isEmpty()
                && isValidTime(day, 0, time))
        {
            //We are overwriting
            days.get(day).events.set(0, new Event(type, time));
        }

        if(isValidTime(day, days.get(day).events.size(), time))
        {
            days.get(day).events.add(new Event(type, time));
            return true;
        }

        return false;
    }

    public int countEvents()
    {
        int length = 0;
        for(Day day : days)
        {
            length += day.events.size();
        }
        return length;
    }

    public boolean isValidTime(int day, int position, String time)
    {
        Date date = null;
        try
        {
            date = new SimpleDateFormat("HH:mm:00").parse(time);
            // The time must be later than the event before position and earlier than the one after
            // it, so each day's events stay strictly ascending.
            if((position > 0 && days.get(day).events.get(position - 1).time.compareTo(date) >= 0) ||
                    (position+1 < days.get(day).events.size() && days.get(day).events
                            .get(position+1).time.compareTo(date)<=0))
            {
                return false;
            }
            return true;
        }
        catch (ParseException e)
        {
            return false;
        }
    }

    /**
     * Converts all the saved days to a byte array
     * @return The resulting byte array
     */
    public byte[] toBytes()
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        //The days
        for(Day day : days)
        {
            //The events
            for(Event event : day.events)
            {
                String [] splitTime = event.formatTime().split(":");
                try
                {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                    //Pack the day, hour, type and minute into a single number
                    int number = (day.day<<13) |
                                 (Integer.valueOf(splitTime[0])<<8) |
                                 (event.type<<6) |
                                 Integer.valueOf(splitTime[1]);
                    //Trim the excess bytes from this
                    byte[] bytes = Arrays.copyOfRange(byteBuffer.putInt(number).array(), 2, 4);
                    // Only the low two bytes are kept, big endian, so each event takes exactly two
                    // bytes and higher bits are lost.
                    os.write(bytes);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return os.toByteArray();
    }

    /***************************************************************************************************
     * Public methods
     */

    /**
     * Loads the scheduling from its json representation
     * @param json The json representation
     * @return True if any event was loaded
     */

    @Override
    public boolean fromJson(JSONObject json)
    {
        try
        {
            // A missing "scheduling" key fails before any day is cleared, so the current events
            // stay in place.
            JSONArray events = json.getJSONArray("scheduling");
            //Go through all the events in the array
            for(int i=0; i<7; i++)
            {
                days.get(i).events.clear();
            }
            for(int i=0; i<events.length(); i++)
            {
                // The temporary Day belongs to this schedule, so parsed events are bound to it as
                // well.
                Day day = new Day();
                JSONObject obj = events.getJSONObject(i);
                // A day outside 0 to 6 makes the later days.get throw an
                // IndexOutOfBoundsException, which is not caught here.
                day.day = obj.optInt("day");

                try
                {
                    JSONArray dailyEvents = obj.getJSONArray("events");

                    //go through the array
                    for(int k=0; k<dailyEvents.length(); k++)
                    {
                        obj = dailyEvents.getJSONObject(k);
                        day.events.add(new ParsedEvent(day, obj));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                //update the main type
                days.get(day.day).events.addAll(day.events);
            }
            //check if there are any elements
            return countEvents() != 0;
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /**
     * Converts this scheduling to a valid json object representation
     * @return The json object representation
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        try
        {
            for(Day day : days)
            {
                array.put(day.toJson());
            }

            json.put("scheduling", array);
            return json;
        }
        catch (JSONException e)
        {
            return null;
        }
    }


    /**
     * Creates a scheduling for the given device type
     */
    public Schedule(Device.DeviceType deviceType)
    {
        this.deviceType = deviceType;

        //Make sure we have a valid starting set of events
        int ordinal = deviceType.ordinal();
        // Both ordinals are tied to the order of DeviceType constants; reordering that enum
        // changes which types start with event type 1.
        boolean switchFunction = (ordinal == 24 || ordinal == 37);
        int type = 0;
        if(switchFunction)
        {
            type = 1;
        }
        
        // Each day starts with one midnight event so no day is empty.
        addEvent("00:00:00", 0, type);
        addEvent("00:00:00", 1, type);
        addEvent("00:00:00", 2, type);
        addEvent("00:00:00", 3, type);
        addEvent("00:00:00", 4, type);
        addEvent("00:00:00", 5, type);
        addEvent("00:00:00", 6, type);
    }
    
    public Schedule()
    {
        this.deviceType = Device.DeviceType.THERMOSTAT;
        
        //Create the minimum number of elements
        addEvent("00:00:00", 0, 0);
        addEvent("00:00:00", 1, 0);
        addEvent("00:00:00", 2, 0);
        addEvent("00:00:00", 3, 0);
        addEvent("00:00:00", 4, 0);
        addEvent("00:00:00", 5, 0);
        addEvent("00:00:00", 6, 0);
    }
}
