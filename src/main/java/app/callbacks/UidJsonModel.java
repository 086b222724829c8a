package app.callbacks;

import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

/**
 * Builds a log entry from JSON, then takes the uid from the device when one is given; a null
 * device leaves the uid as fillFromJson set it.
 */
public final class UidJsonModel extends LogEntry
{
    public UidJsonModel(JSONObject data, Device device)
    {
        fillFromJson(data);
        if (device != null)
            uid = device.uid;
    }
}
