/*
 * LogEntry filled from a JSON object through fillFromJson. The second constructor then overwrites
 * uid with the given string.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;

public final class JsonBackedModel extends LogEntry {

    public JsonBackedModel(JSONObject jSONObject){
        this.fillFromJson(jSONObject);
    }

    public JsonBackedModel(JSONObject jSONObject, String string){
        this.fillFromJson(jSONObject);
        this.uid = string;
    }

}
