package app.requests;

import com.sylemex.sentiolibrary.models.Schedule;

import org.json.JSONObject;

/**
 * A thermostat's programming as the server returns it (thermostat/programming/info): the weekly
 * "scheduling" of Schedule plus the "thermostat_mode" the programme runs in. The source must be a
 * JSONObject.
 */
public final class ThermostatProgramming extends Schedule {
    public final Object source;
    public final int mode;

    public ThermostatProgramming(Object source) {
        super();
        this.source = source;
        // Any other source type throws ClassCastException here. A null source throws once optInt
        // is called.
        JSONObject json = (JSONObject) source;
        // optInt gives 0 when "thermostat_mode" is missing or cannot be read as an int.
        this.mode = json.optInt("thermostat_mode");
        fromJson(json);
    }

    public final int getModeCode() {
        return this.mode;
    }
}
