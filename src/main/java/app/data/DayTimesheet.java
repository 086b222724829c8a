/*
 * Parses one day of a timesheet from JSON: the day, its validity, worked and break minutes, and
 * the day's clock-in records.
 */
package app.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayTimesheet extends JsonModel {
    public String day;
    public boolean valid;
    public int workMinutes;
    public int breakMinutes;
    public ClockInRecord[] clockins;

    @Override
	public final boolean parseJson(JSONObject json) {
        try {
            day = json.getString("day");
            // is_valid is read as a string and converted by JsonModel.parseBoolean.
            valid = JsonModel.parseBoolean(json.getString("is_valid"));
            workMinutes = json.getInt("work_minutes");
            breakMinutes = json.getInt("break_minutes");
            JSONArray records = json.getJSONArray("clockins");
            if (records != null) {
                clockins = new ClockInRecord[records.length()];
                // Each element becomes a TimesheetClockin. A non-object element throws, and the
                // whole parse then returns false, with fields set so far left in place.
                for (int i = 0; i < clockins.length; i++) {
                    JSONObject record = records.getJSONObject(i);
                    clockins[i] = new TimesheetClockin(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
