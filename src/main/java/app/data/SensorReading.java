/*
 * Parses one sensor reading from JSON, keeping the power consumption, its average and the
 * timestamp.
 */
package app.data;

import org.json.JSONObject;

public class SensorReading extends JsonModel {
    public Double powerConsumption;
    public Double averagePowerConsumption;
    public String datetime;

    @Override
	public final boolean parseJson(JSONObject json) {
        json.optDouble("temperature");
        json.optDouble("temperature__min");
        json.optDouble("temperature__max");
        json.optDouble("temperature_ext");
        json.optDouble("temperature_ext__min");
        json.optDouble("temperature_ext__max");
        json.optDouble("humidity");
        json.optDouble("humidity__min");
        json.optDouble("humidity__max");
        json.optDouble("humidity_ext");
        json.optDouble("humidity_ext__min");
        json.optDouble("humidity_ext__max");
        // optDouble yields NaN for a missing or non-numeric key, so these fields then hold NaN
        // rather than null. The method always returns true.
        powerConsumption = json.optDouble("power_consumption");
        json.optDouble("power_consumption__sum");
        averagePowerConsumption = json.optDouble("power_consumption_average");
        datetime = json.optString("datetime");
        return true;
    }
}
