/*
 * Builds a log entry from the JSON text in the intent's "log" extra, passing it to the inherited
 * fillFromJson. Bad JSON is only printed, which leaves the fields unfilled.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry extends com.sylemex.sentiolibrary.models.LogEntry {
    public LogEntry(Intent intent)
            throws RuntimeException,
            Error {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("log"));
            fillFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
