package com.sylemex.sentiolibrary.models;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * An Event parsed from its json representation
 */
public final class ParsedEvent extends Schedule.Event
{
    /**
     * Constructs an event class from a parsed json object
     * @param day The day whose scheduling owns this event
     * @param json The json object
     */
    public ParsedEvent(Schedule.Day day, JSONObject json)
    {
        // Event is an inner class of Schedule, so it must be bound to the schedule that owns the
        // day.
        day.getSchedule().super();
        try
        {
            // A missing "time" gives an empty string that fails to parse, leaving time null and
            // type at 0.
            this.time = format.parse(json.optString("time"));
            this.type = json.optInt("type");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }
}
