/*
 * STAND-IN for the Zalnovel cloud API: the in-memory state of the stand-in server (see CloudServer).
 * Users, sessions (API keys), issued login codes, uploaded files, and one table of JSON rows per kind
 * of thing, keyed by uid (members by "<loc_uid>/<user_uid>", cards and subscriptions by code,
 * room_configs by room uid). Tables the app's calls fill: locations, members, rooms, devices, logs,
 * invitations, groups, triggers, reservations, room_configs, clockins, payment_methods,
 * setup_intents, videos, voice_calls, watch_zones, push_acks. Tables only the maker or an operator
 * fills (a test with table(name).put(key, row), or the seed file): factory (the devices that exist),
 * cards, codes, subscriptions, firmwares, prices, banners, readings.
 */
package cloudstub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudState {
    /** e-mail -> user row (uid, apikey, email, name, ...). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** API key -> e-mail of its user. */
    public final Map<String, String> keys = new HashMap<>();
    /** e-mail -> last login code issued. */
    public final Map<String, String> codes = new HashMap<>();
    /** Uploaded images and video fragments, by name (served by the files route). */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();

    /** The rows of one kind, by uid, in insertion order. */
    public Map<String, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public List<JSONObject> rows(String name, String field, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : table(name).values()) {
            if (value == null ? !row.has(field) : value.equals(row.optString(field, null))) list.add(row);
        }
        return list;
    }

    public JSONObject row(String name, String uid) {
        return table(name).get(uid);
    }

    /** The user of an API key, or null. */
    public JSONObject userByKey(String apiKey) {
        String email = apiKey == null ? null : keys.get(apiKey);
        return email == null ? null : users.get(email);
    }

    /** The user with this uid, or null. */
    public JSONObject userByUid(String uid) {
        for (JSONObject user : users.values()) {
            if (user.optString("uid").equals(uid)) return user;
        }
        return null;
    }

    public JSONObject newUser(String email) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", CloudServer.newUid());
        user.put("email", email);
        user.put("name", "");
        user.put("last_name", "");
        user.put("email_verified", "false");
        user.put("superuser", "false");
        users.put(email, user);
        return user;
    }
}
