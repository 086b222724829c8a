/*
 * STAND-IN for the Zalnovel cloud API: the paths the stand-in server answers (see CloudServer), each
 * computed from the request and the in-memory CloudState: users and sessions, locations and their
 * members, rooms, devices and their actions. Error codes are the ones the app's listeners map:
 * 102 unknown API key, 205 unknown user, 501 e-mail already registered, 603 wrong login code,
 * 201 no location, 202 no room, 515 duplicated room name, 203 no device, 523 duplicate location
 * name, 502 location with rooms, 628 location with subscriptions, 519 action not allowed, 580 no reservation now,
 * 596 remote access without a brain in the location, 676 arming without a protect subscription or payment method.
 * The other families are in CloudRoutesInvitations, CloudRoutesSchedules, CloudRoutesMore and
 * CloudRoutesDevices.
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
            issue(s, email);
            return new JSONObject();
        });
        server.route("user/register/code", call -> {
            String email = call.require("email");
            if (s.users.containsKey(email)) throw new CloudServer.ApiError(400, 501, "e-mail already registered");
            JSONObject user = s.newUser(email);
            for (String field : new String[]{"name", "last_name", "phone", "locale", "timezone", "registration_id", "device_id"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            // an account made with an external sign-in (code_type other than 0) logs in with its token (uid)
            if (!"0".equals(call.param("code_type") == null ? "0" : call.param("code_type")) && call.param("uid") != null) {
                user.put("external_token", call.param("uid"));
            }
            issue(s, email);
            return new JSONObject();
        });
        server.route("user/login/code", call -> {
            String email = call.require("email");
            JSONObject user = s.users.get(email);
            if (user == null) throw new CloudServer.ApiError(400, 205, "unknown user");
            String code = call.require("code");
            boolean external = call.param("login_type") != null && !"0".equals(call.param("login_type"));
            if (external ? !code.equals(user.optString("external_token", null)) : !code.equals(s.codes.get(email))) throw err(603, "wrong code");
            if (!external) s.codes.remove(email);
            String apiKey = CloudServer.newUid() + CloudServer.newUid();
            user.put("apikey", apiKey);
            user.put("email_verified", "true");
            for (String field : new String[]{"timezone", "locale"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            s.keys.put(apiKey, email);
            if (call.param("invitation_code") != null) {
                // signing up from an invitation link: the invitation is accepted at once
                JSONObject invitation = CloudRoutesInvitations.byCode(s, call.param("invitation_code"));
                if (invitation != null && invitation.optInt("status") == 1) CloudRoutesInvitations.accept(s, user, invitation);
            }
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
            merge(user, body(call), "uid", "apikey", "email");
            return user;
        });
        server.route("user/logout", call -> {
            JSONObject user = caller(s, call);
            s.keys.remove(call.apiKey);
            if (truth(call.param("all"))) s.keys.values().removeIf(user.getString("email")::equals);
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
                JSONObject invitation = s.row("invitations", member.optString("invitation_uid", ""));
                if (location != null && invitation != null && !truth(invitation.opt("enabled"))) {
                    // a guest whose invitation is paused keeps the location without access
                    reply.getJSONArray("no_access").put(locationFor(s, location, member));
                } else if (location != null && permission < groups.length) {
                    reply.getJSONArray(groups[permission]).put(locationFor(s, location, member));
                }
            }
            for (JSONObject i : s.rows("invitations", "user_email", user.getString("email"))) {
                // locations offered to this user by a pending transfer invitation
                JSONObject location = s.row("locations", i.getString("loc_uid"));
                if (location != null && i.optInt("status") == 1 && truth(i.opt("transfer_location"))) {
                    JSONObject json = locationFor(s, location, null);
                    json.getJSONObject("user_settings").put("permission_type", 98).put("invitation_uid", i.getString("uid"));
                    reply.getJSONArray("owner_transfer").put(json);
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
            JSONObject changes = body(call);
            // arming needs the location's protect subscription (features.has_protect_subscription) or a payment method on file
            JSONObject features = location.optJSONObject("features");
            if (truth(changes.opt("protect")) && (features == null || !truth(features.opt("has_protect_subscription")))
                    && s.rows("payment_methods", "loc_uid", location.getString("loc_uid")).isEmpty()) {
                throw err(676, "no valid subscription");
            }
            merge(location, changes, "loc_uid");
            // the app sends protect as 1/0 and reads it back as a JSON boolean
            if (changes.has("protect")) location.put("protect", truth(changes.opt("protect")));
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
            if (!s.rows("rooms", "loc_uid", locUid).isEmpty()) throw err(502, "location with rooms");
            for (JSONObject sub : s.rows("subscriptions", "loc_uid", locUid)) {
                if (sub.optInt("status") == 0 && sub.optString("end").compareTo(now()) > 0) throw err(628, "location with subscriptions");
            }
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
            // Location.parseCustomization reads "logo" and "header_color"; null when never set
            reply.put("logo", location.has("logo") ? location.get("logo") : JSONObject.NULL);
            reply.put("header_color", location.has("header_color") ? location.get("header_color") : JSONObject.NULL);
            return reply;
        });
        server.route("location/customization/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            merge(location, body(call), "loc_uid");
            if (call.param("header_color") != null) location.put("customization_color", call.param("header_color"));
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });

        // --- rooms ---
        server.route("room/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            for (JSONObject other : s.rows("rooms", "loc_uid", location.getString("loc_uid"))) {
                if (call.require("name").equals(other.optString("name"))) throw err(515, "duplicated room name");
            }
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
            if (room == null) throw err(202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            merge(room, body(call), "uid", "loc_uid");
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
            // a new device's settings start off: the fields the app's settings list reads; its access type is entry (0, the
            // app's AccessType default), which the kinds the app configures on linking (garage, exit beacon ...) then change
            for (String flag : new String[]{"remote", "notification", "siren", "motion", "is_barrier"}) if (!device.has(flag)) device.put(flag, false);
            for (String value : new String[]{"sensibility", "timer", "stream_minutes", "stream_minutes_remaining", "audio_gain",
                    "motion_sensibility", "extender", "opening", "access_type"}) if (!device.has(value)) device.put(value, 0);
            if (!device.has("desc")) device.put("desc", made.optString("bluetooth_id", device.getString("uid")));
            // the device's own key stays with the maker; the phone orders with the origin and key of the key exchange
            device.remove("bluetooth_key");
            JSONObject keys = s.table("new_keys").remove(device.getString("uid"));
            if (keys != null && keys.has("origin_key")) device.put("origin", keys.get("origin")).put("origin_key", keys.get("origin_key"));
            s.table("devices").put(device.getString("uid"), device);
            return device;
        };
        server.route("device/link", link);
        server.route("brain/link", link);
        CloudServer.Handler unlink = call -> {
            JSONObject device = ownDevice(s, call);
            managedLocation(s, caller(s, call), device.getString("loc_uid"));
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
            managedLocation(s, caller(s, call), device.getString("loc_uid"));
            if (call.param("room_uid") != null) {
                // moving the device: only to a room of a location the caller manages
                JSONObject room = need(s.row("rooms", call.param("room_uid")), 202, "room does not exist");
                managedLocation(s, caller(s, call), room.getString("loc_uid"));
                device.put("loc_uid", room.getString("loc_uid"));
            }
            // remote access goes through a brain of the location, unless the device has its own connection
            if (truth(call.param("remote")) && device.optInt("type") != 17 && !device.has("connection_status")
                    && s.rows("devices", "loc_uid", device.getString("loc_uid")).stream().noneMatch(d -> d.optInt("type") == 17)) {
                throw err(596, "remote access needs a brain");
            }
            return merge(device, body(call), "uid", "loc_uid");
        };
        server.route("device/update", update);
        server.route("brain/update", update);
        CloudServer.Handler action = call -> {
            JSONObject device = ownDevice(s, call);
            if (call.path.equals("device/action")) allowedAction(s, s.userByKey(call.apiKey), device);
            String status = call.param("status");
            if (status == null && call.param("action") != null) status = call.param("action");
            if (status != null) {
                device.put("status", Integer.parseInt(status));
                device.put("last_change", now());
            }
            if (call.param("battery") != null) device.put("battery", call.param("battery"));
            if (call.param("rssi") != null) device.put("rssi", call.param("rssi"));
            JSONObject entry = log(s, device, call, status);
            if (call.param("trigger_uid") != null) entry.put("trigger_uid", call.param("trigger_uid"));
            JSONObject reply = copy(device);
            reply.put("action_uid", entry.getString("action_uid"));
            return reply;
        };
        server.route("device/action", action);
        server.route("device/action_mobile", action);
        server.route("device/nostatus/action", call -> {
            JSONObject device = ownDevice(s, call);
            for (String field : new String[]{"thermostat_enabled", "thermostat_automatic", "thermostat_mode"}) {
                if (call.param(field) != null) device.put(field, call.param(field));
            }
            JSONObject reply = copy(device);
            reply.put("action_uid", log(s, device, call, null).getString("action_uid"));
            return reply;
        });

        // --- home screen extras ---
        server.route("promotions/featured_banner", call -> {
            JSONObject user = caller(s, call);
            // the newest banner (table "banners": title, description, url, background_image, created_on,
            // rows the operator adds) made after the last one this user was shown (last_banner_showed,
            // which the app sends with user/profile); else an empty answer
            JSONObject newest = null;
            String seen = user.optString("last_banner_showed", "");
            for (JSONObject banner : s.table("banners").values()) {
                String made = banner.optString("created_on");
                if (made.compareTo(seen) > 0 && (newest == null || made.compareTo(newest.optString("created_on")) > 0)) newest = banner;
            }
            return newest;
        });
        CloudRoutesInvitations.register(server);
        CloudRoutesSchedules.register(server);
        CloudRoutesMore.register(server);
        CloudRoutesDevices.register(server);
    }

    /** Issues a login code to an e-mail: kept for issuedCode(email) and printed for a run from the shell. */
    static void issue(CloudState s, String email) {
        String code = CloudServer.newCode();
        s.codes.put(email, code);
        System.out.println("cloud stand-in: login code for " + email + ": " + code);
    }

    /** An error answer (HTTP 400) with the error_code the app's parsers map. */
    static CloudServer.ApiError err(int code, String info) {
        return new CloudServer.ApiError(400, code, info);
    }

    /** The row, or the error code the app maps for a missing one. */
    static JSONObject need(JSONObject row, int code, String info) throws CloudServer.ApiError {
        if (row == null) throw err(code, info);
        return row;
    }

    /** Everything the call sent as one JSON object, JSON values keeping their types. */
    static JSONObject body(CloudServer.Call call) throws JSONException {
        JSONObject json = call.json == null ? new JSONObject() : copy(call.json);
        for (java.util.Map.Entry<String, String> e : call.form.entrySet()) json.put(e.getKey(), e.getValue());
        for (java.util.Map.Entry<String, String> e : call.query.entrySet()) json.put(e.getKey(), e.getValue());
        return json;
    }

    /** Copies the sent fields into a row, but not the ones named in skip (uids the server owns). */
    static JSONObject merge(JSONObject row, JSONObject fields, String... skip) throws JSONException {
        java.util.List<String> skipped = java.util.Arrays.asList(skip);
        for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!skipped.contains(key)) row.put(key, fields.get(key));
        }
        return row;
    }

    /** A new row with a fresh uid (under the key uidKey) put into a table. */
    static JSONObject insert(CloudState s, String table, String uidKey, JSONObject row) throws JSONException {
        row.put(uidKey, CloudServer.newUid());
        s.table(table).put(row.getString(uidKey), row);
        return row;
    }

    /** A location the caller belongs to (any permission); 201 otherwise. */
    static JSONObject memberLocation(CloudState s, JSONObject user, String locUid) throws CloudServer.ApiError, JSONException {
        JSONObject location = locUid == null ? null : s.row("locations", locUid);
        if (location == null || memberOf(s, locUid, user.getString("uid")) == null) throw err(201, "location does not exist");
        return location;
    }

    static boolean truth(Object value) {
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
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

    /** A location the caller owns or administers: 201 when it does not exist for the caller, 512 for a guest. */
    static JSONObject managedLocation(CloudState s, JSONObject user, String locUid) throws CloudServer.ApiError, JSONException {
        JSONObject location = s.row("locations", locUid);
        JSONObject member = memberOf(s, locUid, user.getString("uid"));
        if (location == null || member == null) throw new CloudServer.ApiError(400, 201, "location does not exist");
        if (member.getInt("permission_type") != 0 && member.getInt("permission_type") != 1) {
            throw err(512, "owner permission required");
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
        settings.put("interface_type", 0);
        if (member != null) merge(settings, member, "loc_uid", "user_uid");
        settings.put("permission_type", member == null ? 2 : member.getInt("permission_type"));
        // a guest whose own invitation allows sub-invitations is a superguest there
        JSONObject own = member == null ? null : s.row("invitations", member.optString("invitation_uid", ""));
        if (own != null && truth(own.opt("allows_subinvitations"))) settings.put("is_superguest", true);
        json.put("user_settings", settings);
        // the users inside the location now (zone/enter .. zone/exit)
        JSONArray within = new JSONArray();
        for (JSONObject m : s.rows("members", "loc_uid", location.getString("loc_uid"))) {
            JSONObject u = truth(m.opt("inside")) ? s.userByUid(m.getString("user_uid")) : null;
            if (u != null) within.put(CloudRoutesMore.publicUser(u));
        }
        json.put("within_zone", within);
        return json;
    }

    /**
     * A guest acts only on the rooms of its invitation (519 otherwise), and in a room with
     * reservations only during its own reservation (580 otherwise).
     */
    static void allowedAction(CloudState s, JSONObject user, JSONObject device) throws CloudServer.ApiError, JSONException {
        JSONObject m = memberOf(s, device.getString("loc_uid"), user.getString("uid"));
        if (m.getInt("permission_type") != 2) return;
        JSONObject invitation = s.row("invitations", m.optString("invitation_uid", ""));
        JSONArray rooms = invitation == null ? null : invitation.optJSONArray("room_uids");
        if (rooms != null && rooms.length() > 0 && !rooms.toString().contains("\"" + device.optString("room_uid") + "\"")) {
            throw err(519, "action not allowed");
        }
        JSONObject room = s.row("rooms", device.optString("room_uid"));
        if (room != null && room.optInt("allows_reservations") == 1) {
            String now = now();
            for (JSONObject r : s.rows("reservations", "room_uid", room.getString("uid"))) {
                if (user.getString("uid").equals(r.getString("user_uid")) && r.getString("begin").compareTo(now) <= 0 && now.compareTo(r.getString("end")) < 0) return;
            }
            throw err(580, "no reservation now");
        }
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

    /** An entry of the location's and the device's log (LogEntry fields: log_type 1 = a write of its status). */
    static JSONObject log(CloudState s, JSONObject device, CloudServer.Call call, String status) throws JSONException {
        JSONObject entry = CloudRoutesMore.logEntry(s, device.getString("loc_uid"), s.userByKey(call.apiKey), device);
        entry.put("log_type", 1);
        entry.put("action_type", 0);
        if (status != null) entry.put("status", Integer.parseInt(status));
        entry.put("room_name", s.row("rooms", device.optString("room_uid")) == null ? "" : s.row("rooms", device.optString("room_uid")).optString("name"));
        entry.put("action_uid", CloudServer.newUid());
        return entry;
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
