/*
 * Orders JSONObject events by their "time" string. Zero-padded "HH:mm:00" values sort in time
 * order, and a missing time sorts first as an empty string.
 */
package com.sylemex.zalnovel.legacy;

import java.util.Comparator;

import org.json.JSONObject;

public final class JsonTimeComparator implements Comparator {
    public JsonTimeComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        JSONObject obj1 = (JSONObject) o1;
        JSONObject obj2 = (JSONObject) o2;
        return obj1.optString("time").compareTo(obj2.optString("time"));
    }
}
