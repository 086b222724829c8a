/*
 * Builds a Schedule by passing the week JSON from generateInitialSchedule to fromJson.
 */
package com.sylemex.zalnovel.legacy;

import com.sylemex.sentiolibrary.models.Schedule;

import org.json.JSONObject;

public final class GeneratedSchedule extends Schedule {
    public GeneratedSchedule(JSONObject params) {
        fromJson(params);
    }
}
