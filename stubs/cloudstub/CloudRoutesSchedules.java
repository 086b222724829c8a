/*
 * STAND-IN for the Zalnovel cloud API: triggers, reservations and the rooms' reservation
 * configurations (see CloudServer). Rows: "triggers" (the Trigger JSON the app sends, plus uid),
 * "reservations" (uid, room_uid, user_uid, user_name, user_email, begin, end: UTC
 * "yyyy-MM-dd HH:mm:ss"), "room_configs" (by room uid: RoomSchedule fields as sent).
 * Error codes: 201 no location, 202 no room, 203 no device, 206 no trigger, 550 trigger with edit
 * prevention, 573 outside the room's schedule, 576 bad block size, 577 longer than the limit,
 * 578 overlap, 580 no reservation, 586 the user has no reservation now, 567 no configuration.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static cloudstub.CloudRoutes.*;

final class CloudRoutesSchedules {
    private CloudRoutesSchedules() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;

        // --- triggers ---
        server.route("trigger/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            managedLocation(s, user, sent.optString("loc_uid", ""));
            checkTriggerDevices(s, sent);
            JSONObject trigger = new JSONObject();
            merge(trigger, sent, "uid");
            if (!trigger.has("enabled")) trigger.put("enabled", true);
            return insert(s, "triggers", "uid", trigger);
        });
        server.route("trigger/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            JSONObject trigger = need(s.row("triggers", sent.optString("uid")), 206, "trigger does not exist");
            managedLocation(s, user, trigger.getString("loc_uid"));
            if (truth(trigger.opt("edit_prevention")) && !truth(sent.opt("force"))) throw err(550, "trigger with edit prevention");
            checkTriggerDevices(s, sent);
            return merge(trigger, sent, "uid", "loc_uid");
        });
        server.route("trigger/delete", call -> {
            JSONObject user = caller(s, call);
            JSONObject trigger = need(s.row("triggers", call.require("uid")), 206, "trigger does not exist");
            managedLocation(s, user, trigger.getString("loc_uid"));
            if (truth(trigger.opt("edit_prevention")) && !truth(call.param("force"))) throw err(550, "trigger with edit prevention");
            s.table("triggers").remove(trigger.getString("uid"));
            return new JSONObject();
        });
        CloudServer.Handler listTriggers = call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            boolean local = call.path.endsWith("/local");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : s.rows("triggers", "loc_uid", locUid)) {
                // the local list: triggers the phone runs itself (not remote ones)
                if (!local || !truth(t.opt("remote"))) list.add(t);
            }
            return array(list);
        };
        server.route("trigger/list", listTriggers);
        server.route("trigger/list/local", listTriggers);

        // --- reservations ---
        server.route("reservation/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.require("room_uid")), 202, "room does not exist");
            memberLocation(s, user, room.getString("loc_uid"));
            String userUid = call.param("user_uid") == null || call.param("user_uid").isEmpty() ? user.getString("uid") : call.param("user_uid");
            JSONObject who = s.userByUid(userUid);
            if (who == null || memberOf(s, room.getString("loc_uid"), userUid) == null) throw err(205, "user does not exist");
            String begin = call.require("begin");
            String end = call.require("end");
            if (begin.compareTo(end) >= 0) throw err(576, "invalid reservation block");
            JSONObject config = s.row("room_configs", room.getString("uid"));
            if (config != null) {
                long minutes = (parse(end) - parse(begin)) / 60000;
                int limit = config.optInt("limit_minutes");
                int block = config.optInt("block_minutes");
                if (limit > 0 && minutes > limit) throw err(577, "reservation longer than the limit");
                if (block > 0 && minutes % block != 0) throw err(576, "invalid reservation block size");
                if (!config.optBoolean("all_day") && config.has("begin") && config.has("end")
                        && (begin.substring(11).compareTo(config.optString("begin")) < 0 || end.substring(11).compareTo(config.optString("end")) > 0)) {
                    throw err(573, "reservation outside the room's schedule");
                }
            }
            int overlapping = 0;
            for (JSONObject r : s.rows("reservations", "room_uid", room.getString("uid"))) {
                if (r.getString("begin").compareTo(end) < 0 && begin.compareTo(r.getString("end")) < 0) overlapping++;
            }
            int places = config == null ? 1 : Math.max(1, config.optInt("number_of_users", 1));
            if (overlapping >= places) throw err(578, "reservation overlaps another");
            JSONObject reservation = new JSONObject();
            reservation.put("room_uid", room.getString("uid"));
            reservation.put("loc_uid", room.getString("loc_uid"));
            reservation.put("user_uid", userUid);
            reservation.put("user_name", who.optString("name"));
            reservation.put("user_email", who.optString("email"));
            reservation.put("user_avatar", who.optString("avatar"));
            reservation.put("begin", begin);
            reservation.put("end", end);
            return insert(s, "reservations", "uid", reservation);
        });
        server.route("reservation/list", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.require("room_uid")), 202, "room does not exist");
            memberLocation(s, user, room.getString("loc_uid"));
            String from = call.param("begin");
            String to = call.param("end");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject r : s.rows("reservations", "room_uid", room.getString("uid"))) {
                if (from != null && r.getString("end").compareTo(from) <= 0) continue;
                if (to != null && r.getString("begin").compareTo(to) >= 0) continue;
                list.add(r);
            }
            return array(list);
        });
        server.route("reservation/remove", call -> {
            JSONObject user = caller(s, call);
            JSONObject reservation = need(s.row("reservations", call.require("reservation_uid")), 580, "reservation does not exist");
            if (!user.getString("uid").equals(reservation.getString("user_uid"))) managedLocation(s, user, reservation.getString("loc_uid"));
            s.table("reservations").remove(reservation.getString("uid"));
            return new JSONObject();
        });
        server.route("reservation/check", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.require("room_uid")), 202, "room does not exist");
            List<JSONObject> all = s.rows("reservations", "room_uid", room.getString("uid"));
            if (all.isEmpty()) throw err(580, "reservation does not exist");
            String now = now();
            for (JSONObject r : all) {
                if (user.getString("uid").equals(r.getString("user_uid")) && r.getString("begin").compareTo(now) <= 0
                        && now.compareTo(r.getString("end")) < 0) {
                    return new JSONArray().put(r);    // read by a JsonArrayRequest
                }
            }
            throw err(586, "user has no reservation now");
        });

        // --- reservation configurations of rooms ---
        server.route("reservation/configuration/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            // owners and admins also get the rooms not configured yet (room_configuration null), to configure them
            int permission = memberOf(s, locUid, user.getString("uid")).getInt("permission_type");
            boolean manages = permission == 0 || permission == 1;
            JSONArray list = new JSONArray();
            String now = now();
            for (JSONObject room : s.rows("rooms", "loc_uid", locUid)) {
                JSONObject config = s.row("room_configs", room.getString("uid"));
                if (config == null && !manages) continue;
                JSONObject item = new JSONObject();
                item.put("room_uid", room.getString("uid"));
                item.put("room_name", room.optString("name"));
                item.put("room_type", room.optInt("type"));
                item.put("room_configuration", config == null ? JSONObject.NULL : config);
                for (JSONObject r : s.rows("reservations", "room_uid", room.getString("uid"))) {
                    if (user.getString("uid").equals(r.getString("user_uid")) && now.compareTo(r.getString("end")) < 0) {
                        item.put("reservation_pending", r);
                        break;
                    }
                }
                list.put(item);
            }
            return list;
        });
        CloudServer.Handler saveConfig = call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.require("room_uid")), 202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            JSONObject config = s.row("room_configs", room.getString("uid"));
            // creating one for a room that has it already is refused (567, RoomAlreadyConfiguredException)
            if (config != null && call.path.endsWith("create")) throw err(567, "room already configured");
            if (config == null) {
                if (call.path.endsWith("update")) throw err(567, "room without reservation configuration");
                config = new JSONObject();
                s.table("room_configs").put(room.getString("uid"), config);
            }
            merge(config, body(call));
            config.put("room_name", room.optString("name"));
            config.put("room_type", room.optInt("type"));
            room.put("allows_reservations", 1);
            return config;
        };
        server.route("reservation/configuration/create", saveConfig);
        server.route("reservation/configuration/update", saveConfig);
        server.route("reservation/configuration/remove", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.require("room_uid")), 202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            need(s.table("room_configs").remove(room.getString("uid")), 567, "room without reservation configuration");
            room.put("allows_reservations", 0);
            return new JSONObject();
        });
    }

    /** The devices a trigger names must be linked in its location (203 otherwise). */
    static void checkTriggerDevices(CloudState s, JSONObject trigger) throws CloudServer.ApiError {
        for (String part : new String[]{"localization_event", "device_event", "action"}) {
            JSONObject o = trigger.optJSONObject(part);
            String uid = o == null ? null : o.optString("device_uid", null);
            if (uid != null && !uid.isEmpty() && !"null".equals(uid) && s.row("devices", uid) == null) {
                throw err(203, "device does not exist");
            }
        }
    }

    static long parse(String utc) throws CloudServer.ApiError {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc).getTime();
        } catch (java.text.ParseException e) {
            throw err(400, "bad date " + utc);
        }
    }
}
