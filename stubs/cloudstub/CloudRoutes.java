/*
 * STAND-IN for the Zalnovel cloud API: the paths the stand-in server answers (see CloudServer), each
 * computed from the request and the in-memory CloudState. Error codes are the ones the app's
 * listeners map: 102 unknown API key, 205 unknown user, 501 e-mail already registered.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudRoutes {
    private CloudRoutes() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;

        // --- user: codes, login, session ---
        server.route("user/request/code", call -> {
            String email = call.require("email");
            if (!s.users.containsKey(email)) throw new CloudServer.ApiError(400, 205, "unknown user");
            s.codes.put(email, CloudServer.newCode());
            return new JSONObject();
        });
        server.route("user/register/code", call -> {
            String email = call.require("email");
            if (s.users.containsKey(email)) throw new CloudServer.ApiError(400, 501, "e-mail already registered");
            JSONObject user = s.newUser(email);
            for (String field : new String[]{"name", "last_name", "phone", "locale", "timezone"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            s.codes.put(email, CloudServer.newCode());
            return new JSONObject();
        });
        server.route("user/login/code", call -> {
            String email = call.require("email");
            JSONObject user = s.users.get(email);
            if (user == null) throw new CloudServer.ApiError(400, 205, "unknown user");
            String code = call.require("code");
            if (!code.equals(s.codes.get(email))) throw new CloudServer.ApiError(400, 206, "wrong code");
            s.codes.remove(email);
            String apiKey = CloudServer.newUid() + CloudServer.newUid();
            user.put("apikey", apiKey);
            user.put("email_verified", "true");
            for (String field : new String[]{"timezone", "locale"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            s.keys.put(apiKey, email);
            return user;
        });
        server.route("user/login/refresh", call -> {
            JSONObject user = caller(s, call);
            for (String field : new String[]{"timezone", "locale"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            return user;
        });
        server.route("user/info", call -> caller(s, call));
        server.route("user/profile", call -> {
            JSONObject user = caller(s, call);
            for (java.util.Map.Entry<String, String> e : call.all().entrySet()) {
                if (!e.getKey().equals("uid") && !e.getKey().equals("apikey") && !e.getKey().equals("email")) {
                    user.put(e.getKey(), e.getValue());
                }
            }
            return user;
        });
        server.route("user/logout", call -> {
            caller(s, call);
            s.keys.remove(call.apiKey);
            return new JSONObject();
        });

        // --- locations: membership rows "members" (loc_uid, user_uid, permission_type 0 owner,
        // 1 admin, 2 guest, 3 installer) decide what a user sees ---
        server.route("locations", call -> {
            JSONObject user = caller(s, call);
            JSONObject reply = new JSONObject();
            String[] groups = {"owner", "admin", "guest", "installer"};
            for (String g : groups) reply.put(g, new JSONArray());
            reply.put("owner_transfer", new JSONArray());
            reply.put("no_access", new JSONArray());
            for (JSONObject member : s.rows("members", "user_uid", user.getString("uid"))) {
                JSONObject location = s.row("locations", member.getString("loc_uid"));
                int permission = member.getInt("permission_type");
                if (location != null && permission < groups.length) {
                    reply.getJSONArray(groups[permission]).put(locationFor(s, location, member));
                }
            }
            return reply;
        });
        server.route("location/info/new", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.param("loc_uid");
            JSONObject member = null;
            for (JSONObject m : s.rows("members", "user_uid", user.getString("uid"))) {
                if (locUid == null || locUid.equals(m.getString("loc_uid"))) {
                    member = m;
                    break;
                }
            }
            if (member == null) {
                if (locUid == null) throw new CloudServer.ApiError(400, 604, "user without locations");
                throw new CloudServer.ApiError(400, 201, "location does not exist");
            }
            return locationFor(s, s.row("locations", member.getString("loc_uid")), member);
        });
        server.route("location/create", call -> {
            JSONObject user = caller(s, call);
            String name = call.require("name");
            for (JSONObject m : s.rows("members", "user_uid", user.getString("uid"))) {
                JSONObject other = s.row("locations", m.getString("loc_uid"));
                if (m.getInt("permission_type") == 0 && other != null && name.equals(other.optString("name"))) {
                    throw new CloudServer.ApiError(400, 523, "duplicate location name");
                }
            }
            JSONObject location = new JSONObject();
            location.put("loc_uid", CloudServer.newUid());
            location.put("loc_id", s.table("locations").size() + 1);
            location.put("name", name);
            location.put("timezone", user.optString("timezone", "UTC"));
            location.put("protect", "0");
            s.table("locations").put(location.getString("loc_uid"), location);
            JSONObject member = member(s, location.getString("loc_uid"), user.getString("uid"), 0);
            return locationFor(s, location, member);
        });
        server.route("location/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            for (java.util.Map.Entry<String, String> e : call.all().entrySet()) {
                if (!e.getKey().equals("loc_uid")) location.put(e.getKey(), e.getValue());
            }
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });
        server.route("location/remove", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            JSONObject member = memberOf(s, locUid, user.getString("uid"));
            if (member == null) throw new CloudServer.ApiError(400, 201, "location does not exist");
            if (member.getInt("permission_type") != 0) {
                // a guest leaves the location; the owner removes it
                s.table("members").remove(locUid + "/" + user.getString("uid"));
                return new JSONObject();
            }
            if (!s.rows("rooms", "loc_uid", locUid).isEmpty()) throw new CloudServer.ApiError(400, 526, "location with rooms");
            s.table("locations").remove(locUid);
            for (JSONObject m : s.rows("members", "loc_uid", locUid)) {
                s.table("members").remove(locUid + "/" + m.getString("user_uid"));
            }
            return new JSONObject();
        });
        server.route("location/customization/info", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = s.row("locations", call.require("loc_uid"));
            if (location == null || memberOf(s, location.getString("loc_uid"), user.getString("uid")) == null) {
                throw new CloudServer.ApiError(400, 201, "location does not exist");
            }
            JSONObject reply = new JSONObject();
            reply.put("customization_color", location.optString("customization_color", ""));
            reply.put("logo", location.optString("logo", ""));
            return reply;
        });
        server.route("location/customization/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            if (call.param("customization_color") != null) location.put("customization_color", call.param("customization_color"));
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });

        // --- rooms ---
        server.route("room/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            JSONObject room = new JSONObject();
            room.put("uid", CloudServer.newUid());
            room.put("loc_uid", location.getString("loc_uid"));
            room.put("name", call.require("name"));
            room.put("type", Integer.parseInt(call.param("type") == null ? "0" : call.param("type")));
            s.table("rooms").put(room.getString("uid"), room);
            return roomFor(s, room);
        });
        server.route("room/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = s.row("rooms", call.require("uid"));
            if (room == null) throw new CloudServer.ApiError(400, 301, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            for (java.util.Map.Entry<String, String> e : call.all().entrySet()) {
                if (!e.getKey().equals("uid") && !e.getKey().equals("loc_uid")) room.put(e.getKey(), e.getValue());
            }
            return roomFor(s, room);
        });


        // --- devices. "factory" holds the devices that exist (uid, type, bluetooth_id ...: what the
        // maker registers); linking puts one into a room of the caller's location ---
        CloudServer.Handler link = call -> {
            JSONObject user = caller(s, call);
            JSONObject made = s.row("factory", call.require("uid"));
            if (made == null) throw new CloudServer.ApiError(400, 203, "device does not exist");
            JSONObject room = s.row("rooms", call.require("room_uid"));
            if (room == null) throw new CloudServer.ApiError(400, 202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            JSONObject device = copy(made);
            device.put("room_uid", room.getString("uid"));
            device.put("loc_uid", room.getString("loc_uid"));
            device.put("status", made.optInt("status", 0));
            for (String field : new String[]{"desc", "kit_uid", "tx_power", "beacon", "remote"}) {
                if (call.param(field) != null) device.put(field, call.param(field));
            }
            if (call.param("kit_brain_uid") != null) device.put("kit_uid", call.param("kit_brain_uid"));
            if (!device.has("desc")) device.put("desc", made.optString("bluetooth_id", device.getString("uid")));
            s.table("devices").put(device.getString("uid"), device);
            return device;
        };
        server.route("device/link", link);
        server.route("brain/link", link);
        CloudServer.Handler unlink = call -> {
            JSONObject device = ownDevice(s, call);
            s.table("devices").remove(device.getString("uid"));
            return new JSONObject();
        };
        server.route("device/unlink", unlink);
        server.route("brain/unlink", unlink);
        CloudServer.Handler info = call -> ownDevice(s, call);
        server.route("device/info", info);
        server.route("brain/info", info);
        CloudServer.Handler update = call -> {
            JSONObject device = ownDevice(s, call);
            if (call.param("room_uid") != null) {
                JSONObject room = s.row("rooms", call.param("room_uid"));
                if (room == null) throw new CloudServer.ApiError(400, 202, "room does not exist");
            }
            for (java.util.Map.Entry<String, String> e : call.all().entrySet()) {
                if (!e.getKey().equals("uid")) device.put(e.getKey(), e.getValue());
            }
            return device;
        };
        server.route("device/update", update);
        server.route("brain/update", update);
        CloudServer.Handler action = call -> {
            JSONObject device = ownDevice(s, call);
            String status = call.param("status");
            if (status != null) {
                device.put("status", Integer.parseInt(status));
                device.put("last_change", now());
            }
            if (call.param("battery") != null) device.put("battery", call.param("battery"));
            log(s, device, call, status);
            return device;
        };
        server.route("device/action", action);
        server.route("device/action_mobile", action);
        server.route("device/nostatus/action", call -> {
            JSONObject device = ownDevice(s, call);
            log(s, device, call, call.param("action"));
            return device;
        });
        server.route("device/history", call -> {
            JSONObject device = ownDevice(s, call);
            return array(s.rows("logs", "device_uid", device.getString("uid")));
        });

        // --- home screen extras ---
        server.route("invitation/list/pending", call -> {
            JSONObject user = caller(s, call);
            return array(s.rows("invitations", "email", user.getString("email")).stream()
                    .filter(i -> "pending".equals(i.optString("status"))).collect(java.util.stream.Collectors.toList()));
        });
        server.route("promotions/featured_banner", call -> {
            JSONObject user = caller(s, call);
            // the newest banner this user has not been shown yet, or an empty answer
            for (JSONObject banner : s.table("banners").values()) {
                if (!banner.optString("uid").equals(user.optString("last_banner_showed"))) return banner;
            }
            return null;
        });
    }

    /** The user whose API key the call sends; 102 (the app logs out) when it is unknown. */
    static JSONObject caller(CloudState s, CloudServer.Call call) throws CloudServer.ApiError {
        JSONObject user = s.userByKey(call.apiKey);
        if (user == null) throw new CloudServer.ApiError(401, 102, "invalid api key");
        return user;
    }

    static JSONObject member(CloudState s, String locUid, String userUid, int permission) throws JSONException {
        JSONObject member = new JSONObject();
        member.put("loc_uid", locUid);
        member.put("user_uid", userUid);
        member.put("permission_type", permission);
        s.table("members").put(locUid + "/" + userUid, member);
        return member;
    }

    static JSONObject memberOf(CloudState s, String locUid, String userUid) {
        return s.row("members", locUid + "/" + userUid);
    }

    /** A location the caller owns or administers; 201 when it doesn't exist for the caller, 403 when only a guest. */
    static JSONObject managedLocation(CloudState s, JSONObject user, String locUid) throws CloudServer.ApiError, JSONException {
        JSONObject location = s.row("locations", locUid);
        JSONObject member = memberOf(s, locUid, user.getString("uid"));
        if (location == null || member == null) throw new CloudServer.ApiError(400, 201, "location does not exist");
        if (member.getInt("permission_type") != 0 && member.getInt("permission_type") != 1) {
            throw new CloudServer.ApiError(403, 403, "not allowed");
        }
        return location;
    }

    /** A room with its devices, as Room.fromJson reads it. */
    static JSONObject roomFor(CloudState s, JSONObject room) throws JSONException {
        JSONObject json = copy(room);
        json.put("devices", array(s.rows("devices", "room_uid", room.getString("uid"))));
        return json;
    }

    /** A location as Location.parse reads it, with its rooms and the caller's user_settings. */
    static JSONObject locationFor(CloudState s, JSONObject location, JSONObject member) throws JSONException {
        JSONObject json = copy(location);
        JSONArray rooms = new JSONArray();
        for (JSONObject room : s.rows("rooms", "loc_uid", location.getString("loc_uid"))) rooms.put(roomFor(s, room));
        json.put("rooms", rooms);
        JSONObject settings = new JSONObject();
        settings.put("permission_type", member == null ? 2 : member.getInt("permission_type"));
        settings.put("interface_type", 0);
        if (member != null && member.has("invitation_uid")) settings.put("invitation_uid", member.getString("invitation_uid"));
        json.put("user_settings", settings);
        return json;
    }

    /** A linked device in a location the caller belongs to; 203 otherwise. */
    static JSONObject ownDevice(CloudState s, CloudServer.Call call) throws CloudServer.ApiError, JSONException {
        JSONObject user = caller(s, call);
        JSONObject device = s.row("devices", call.require("uid"));
        if (device == null || memberOf(s, device.getString("loc_uid"), user.getString("uid")) == null) {
            throw new CloudServer.ApiError(400, 203, "device does not exist");
        }
        return device;
    }

    /** An entry of the location's and the device's log. */
    static void log(CloudState s, JSONObject device, CloudServer.Call call, String status) throws JSONException {
        JSONObject user = s.userByKey(call.apiKey);
        JSONObject entry = new JSONObject();
        entry.put("uid", CloudServer.newUid());
        entry.put("loc_uid", device.getString("loc_uid"));
        entry.put("device_uid", device.getString("uid"));
        entry.put("user_uid", user == null ? "" : user.getString("uid"));
        entry.put("user_name", user == null ? "" : user.optString("name"));
        entry.put("type", 0);
        if (status != null) entry.put("status", status);
        entry.put("datetime", now());
        s.table("logs").put(entry.getString("uid"), entry);
    }

    static String now() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }

    static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }

    static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }
}
