/*
 * Fills a log entry from a push payload's log_data object; if that object is missing, the error is
 * printed and fields keep defaults.
 */
package com.sylemex.sentiolibrary.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogFromJson extends LogEntry
{
    public LogFromJson (JSONObject jsonPushNotification) throws RuntimeException, Error
    {
        try
        {
            super.fillFromJson (jsonPushNotification.getJSONObject ("log_data"));
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
    }
}
