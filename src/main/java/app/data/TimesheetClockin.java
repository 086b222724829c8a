/*
 * A ClockInRecord filled from the given JSON through fromJson.
 */
package app.data;

import org.json.JSONObject;

public final class TimesheetClockin extends ClockInRecord {
    public TimesheetClockin(JSONObject json) {
        super();
        fromJson(json);
    }
}
