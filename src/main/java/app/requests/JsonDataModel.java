/*
 * Builds a ClockInRecord from a JSON object through the inherited fromJson method.
 */
package app.requests;

import org.json.JSONObject;

import app.data.ClockInRecord;

public final class JsonDataModel extends ClockInRecord {
    public JsonDataModel(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }
}
