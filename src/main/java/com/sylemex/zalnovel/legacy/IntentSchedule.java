/*
 * Builds a Schedule from the edited-schedule JSON that onActivityResult receives.
 */
package com.sylemex.zalnovel.legacy;

import com.sylemex.sentiolibrary.models.Schedule;

import org.json.JSONObject;

public final class IntentSchedule extends Schedule {
    public IntentSchedule(JSONObject params) {
        fromJson(params);
    }
}
