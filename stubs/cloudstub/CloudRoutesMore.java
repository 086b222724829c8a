/*
 * STAND-IN for the Zalnovel cloud API: the location extras (logs, history, zones, billing, prices,
 * uploads), the user extras, clock-ins, subscriptions and payments (see CloudServer); the devices'
 * commands are in CloudRoutesDevices.
 * Rows that only the maker, an operator or a device itself would create are added by a test or a
 * run (server.state.table(name).put(key, row), server.seed(json) or the seed file of run-cloud.sh):
 *   "subscriptions" by code: {code, type, status (AccessCode codes: 1 not activated, 0 active,
 *       2 cancelled, 3 expired), days, kind ("clockin" gives the location clock-ins)}
 *   "prices": {uid, loc_uid (optional), name, price, ...}        (location/products/prices)
 *   "firmwares": {uid, type (device type), version, release_date, changelog, files (the package's
 *   files, name -> base64, downloaded as one zip)}
 *   "readings": {device_uid, datetime, temperature, humidity, ...}   (device/ and location/history;
 *       device/log adds the ones the phone reads over BLE)
 *   "setup_intents" row of a setup intent the app created: put "data" {brand, last4, exp_month,
 *       exp_year}, the card the payment provider attached to it
 *   a device row's "video_stream" ("host:port" of its stream server) and
 *       "stream_minutes_remaining" for camera/stream; state.files.put(fragmentUid, bytes) and the
 *       "fragments" array ({"video_uid": fragmentUid} each) of a "videos" row for camera/video
 *   a location row's "capacity" (barriers), "clockins" true, "invitation_settings".
 * Error codes: 201 no location, 202 no room, 215 no subscription, 221 no payment method,
 * 558 subscription cancelled, 559 expired, 560 neither device nor location given, 562 device has
 * an active subscription, 563 subscription of another location, 606 subscription used,
 * 636 too many payment methods, 637 no such setup intent, 652 remote clock-in not allowed.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cloudstub.CloudRoutes.*;

final class CloudRoutesMore {
    private CloudRoutesMore() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;

        // --- location extras ---
        server.route("location/user/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = memberLocation(s, user, call.require("loc_uid"));
            JSONObject m = memberOf(s, location.getString("loc_uid"), user.getString("uid"));
            merge(m, body(call), "loc_uid", "user_uid", "permission_type", "invitation_uid");
            return locationFor(s, location, m);
        });
        server.route("location/users", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            JSONArray list = new JSONArray();
            for (JSONObject m : s.rows("members", "loc_uid", locUid)) {
                JSONObject u = s.userByUid(m.getString("user_uid"));
                if (u != null) list.put(publicUser(u).put("permission_type", m.getInt("permission_type")));
            }
            return list;
        });
        CloudServer.Handler zoneMove = call -> {
            JSONObject user = caller(s, call);
            JSONObject location = memberLocation(s, user, call.require("loc_uid"));
            JSONObject m = memberOf(s, location.getString("loc_uid"), user.getString("uid"));
            boolean enter = call.path.endsWith("enter");
            m.put("inside", enter);
            JSONObject entry = logEntry(s, location.getString("loc_uid"), user, null);
            entry.put("log_type", enter ? 4 : 5);
            entry.put("latitude", call.param("latitude") == null ? 0 : Double.parseDouble(call.param("latitude")));
            entry.put("longitude", call.param("longitude") == null ? 0 : Double.parseDouble(call.param("longitude")));
            if (call.param("accuracy") != null) entry.put("position_accuracy", Double.parseDouble(call.param("accuracy")));
            if (call.param("source") != null) entry.put("source", call.param("source"));
            if (call.param("datetime") != null) entry.put("datetime", call.param("datetime"));
            return new JSONObject();
        };
        server.route("location/zone/enter", zoneMove);
        server.route("location/zone/exit", zoneMove);
        server.route("location/protect/mute", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = memberLocation(s, user, call.require("loc_uid"));
            location.put("protect_muted_since", now());
            logEntry(s, location.getString("loc_uid"), user, null).put("protect", true);
            return new JSONObject();
        });
        server.route("location/check", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = memberLocation(s, user, call.require("loc_uid"));
            memberOf(s, location.getString("loc_uid"), user.getString("uid")).put("last_check", now());
            if (truth(call.param("clear"))) {
                for (JSONObject e : s.rows("logs", "loc_uid", location.getString("loc_uid"))) e.put("checked", true);
            }
            return new JSONObject();
        });
        server.route("location/log", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject e : s.rows("logs", "loc_uid", locUid)) {
                if (truth(call.param("protect")) && !truth(e.opt("protect"))) continue;
                if (call.param("device_uid") != null && !call.param("device_uid").equals(e.optString("uid"))) continue;
                if (truth(call.param("video")) && !e.has("video_uid")) continue;
                if (call.param("from") != null && e.optString("datetime").compareTo(call.param("from")) < 0) continue;
                if (call.param("to") != null && e.optString("datetime").compareTo(call.param("to")) > 0) continue;
                list.add(e);
            }
            return page(list, call);
        });
        server.route("user/logs", call -> {
            JSONObject user = caller(s, call);
            String uid = call.param("uid") == null ? user.getString("uid") : call.param("uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject e : s.rows("logs", "user_uid", uid)) {
                // the user's position entries only (UserLogAdapter reads each as a location event
                // with a latitude); another user's only in locations the caller shares with them
                if (!e.has("latitude")) continue;
                if (uid.equals(user.getString("uid")) || memberOf(s, e.getString("loc_uid"), user.getString("uid")) != null) list.add(e);
            }
            return page(list, call);
        });
        CloudServer.Handler history = call -> {
            JSONObject user = caller(s, call);
            List<String> devices = new ArrayList<>();
            if (call.path.startsWith("device")) {
                devices.add(ownDevice(s, call).getString("uid"));
            } else {
                String locUid = call.require("loc_uid");
                memberLocation(s, user, locUid);
                for (JSONObject d : s.rows("devices", "loc_uid", locUid)) devices.add(d.getString("uid"));
            }
            // the readings of the period, one aggregate a bucket (an hour, a day or a month) as
            // SensorReading reads it: the average under the field's name, field__min, field__max,
            // and for power_consumption also __sum and _average
            int period = call.param("period") == null ? 0 : Integer.parseInt(call.param("period"));
            String since = since(period);
            int keyLength = period == 6 ? 13 : period == 4 || period == 2 ? 10 : 7;
            Map<String, List<JSONObject>> buckets = new java.util.TreeMap<>();
            for (JSONObject r : s.table("readings").values()) {
                String at = r.optString("datetime");
                if (devices.contains(r.optString("device_uid")) && at.compareTo(since) >= 0 && at.length() >= keyLength) {
                    buckets.computeIfAbsent(at.substring(0, keyLength), k -> new ArrayList<>()).add(r);
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> bucket : buckets.entrySet()) {
                JSONObject point = new JSONObject();
                point.put("datetime", bucket.getKey() + "-01 00:00:00".substring(keyLength - 7));    // the bucket's start
                for (String field : new String[]{"temperature", "temperature_ext", "humidity", "humidity_ext", "power_consumption"}) {
                    double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                    int n = 0;
                    for (JSONObject r : bucket.getValue()) {
                        if (!r.has(field)) continue;
                        double v = r.getDouble(field);
                        sum += v;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                        n++;
                    }
                    if (n == 0) continue;
                    point.put(field, sum / n).put(field + "__min", min).put(field + "__max", max);
                    if (field.equals("power_consumption")) point.put(field + "__sum", sum).put(field + "_average", sum / n);
                }
                list.put(point);
            }
            return list;
        };
        server.route("location/history", history);
        server.route("device/history", history);
        server.route("location/products/prices", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            JSONArray list = new JSONArray();
            for (JSONObject p : s.table("prices").values()) {
                if (!p.has("loc_uid") || locUid.equals(p.getString("loc_uid"))) list.put(p);
            }
            return list;
        });
        server.route("location/billing/info", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            JSONObject billing = location.optJSONObject("billing");
            return billing == null ? new JSONObject() : billing;
        });
        server.route("location/billing/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.require("loc_uid"));
            JSONObject billing = location.optJSONObject("billing");
            if (billing == null) location.put("billing", billing = new JSONObject());
            return merge(billing, body(call), "loc_uid");
        });
        server.route("location/customization/upload/logo/*", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = managedLocation(s, user, call.query.get("*"));
            // DELETE removes the logo (the app's "remove" option); a POST uploads a new one
            if ("DELETE".equals(call.method)) location.remove("logo");
            else location.put("logo", store(s, call, "logo-" + location.getString("loc_uid")));
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });
        server.route("room/customization/upload/background/*", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.query.get("*")), 202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            if ("DELETE".equals(call.method)) room.remove("background");
            else room.put("background", store(s, call, "background-" + room.getString("uid")));
            return roomFor(s, room);
        });
        server.route("user/avatar", call -> {
            JSONObject user = caller(s, call);
            user.put("avatar", store(s, call, "avatar-" + user.getString("uid")));
            return user;
        });
        server.route("files/*", call -> {
            byte[] bytes = s.files.get(call.query.get("*"));
            if (bytes == null) throw new CloudServer.ApiError(404, 404, "no such file");
            return CloudServer.Reply.file(bytes, "image/jpeg");
        });

        // --- user extras ---
        server.route("user/friends", call -> {
            JSONObject user = caller(s, call);
            Map<String, JSONObject> friends = new LinkedHashMap<>();
            for (JSONObject mine : s.rows("members", "user_uid", user.getString("uid"))) {
                for (JSONObject m : s.rows("members", "loc_uid", mine.getString("loc_uid"))) {
                    JSONObject u = s.userByUid(m.getString("user_uid"));
                    if (u == null || u.getString("uid").equals(user.getString("uid"))) continue;
                    JSONObject friend = friends.containsKey(u.getString("uid")) ? friends.get(u.getString("uid")) : publicUser(u);
                    JSONObject place = s.row("locations", m.getString("loc_uid"));
                    if (truth(m.opt("inside")) && place != null) friend.put("current_location_name", place.optString("name"));
                    // the position only of those who share it (user/profile share_position_enabled)
                    if (truth(u.opt("share_position_enabled")) && u.has("lat")) {
                        friend.put("lat", u.opt("lat")).put("long", u.opt("long")).put("accuracy", u.opt("accuracy"));
                        friend.put("last_modified", u.optString("position_datetime"));
                    }
                    friends.put(u.getString("uid"), friend);
                }
            }
            return array(friends.values());
        });
        server.route("user/position", call -> {
            JSONObject user = caller(s, call);
            user.put("lat", call.param("lat"));
            user.put("long", call.param("long"));
            user.put("accuracy", call.param("accuracy"));
            user.put("position_datetime", now());
            String locUid = call.param("loc_uid");
            if (locUid != null && memberOf(s, locUid, user.getString("uid")) != null) {
                JSONObject entry = logEntry(s, locUid, user, null);
                entry.put("log_type", 1);
                entry.put("latitude", Double.parseDouble(call.require("lat")));
                entry.put("longitude", Double.parseDouble(call.require("long")));
            }
            return new JSONObject();
        });
        server.route("user/push/monitor", call -> {
            JSONObject user = caller(s, call);
            JSONObject ack = new JSONObject();
            ack.put("msg_uid", call.require("msg_uid"));
            ack.put("user_uid", user.getString("uid"));
            ack.put("datetime", now());
            s.table("push_acks").put(ack.getString("msg_uid") + "/" + user.getString("uid"), ack);
            return new JSONObject();
        });
        server.route("mobile/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject mobile = user.optJSONObject("mobile");
            if (mobile == null) user.put("mobile", mobile = new JSONObject());
            merge(mobile, body(call));
            return new JSONObject();
        });
        server.route("promotions/user/permissions", call -> {
            JSONObject user = caller(s, call);
            user.put("promotions_permissions", merge(new JSONObject(), body(call)).put("datetime", now()));
            return user;
        });

        // --- clock-ins: a location has them when it has an active subscription of type clock-in
        // (or the field "clockins" true); a record alternates in (type 0) and out (type 1) ---
        server.route("clockin/subscription", call -> {
            JSONObject user = caller(s, call);
            clockinLocation(s, user, call.require("loc_uid"));
            return new JSONObject();
        });
        server.route("clockin/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject location = clockinLocation(s, user, call.require("loc_uid"));
            JSONObject m = memberOf(s, location.getString("loc_uid"), user.getString("uid"));
            if (m.getInt("permission_type") == 2 && !truth(m.opt("allows_remote_clockins"))) throw err(652, "remote clock-in not allowed");
            List<JSONObject> mine = clockins(s, location.getString("loc_uid"), user.getString("uid"));
            JSONObject record = new JSONObject();
            record.put("loc_uid", location.getString("loc_uid"));
            record.put("user_uid", user.getString("uid"));
            record.put("type", mine.isEmpty() ? 0 : 1 - mine.get(mine.size() - 1).getInt("type"));
            record.put("date", now());
            record.put("created_on", now());
            record.put("modified_on", now());
            return insert(s, "clockins", "uid", record);
        });
        server.route("clockin/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            String from = call.param("from") == null ? "" : call.param("from");
            String to = call.param("to") == null ? "9999" : call.param("to");
            Map<String, JSONArray> days = new LinkedHashMap<>();
            for (JSONObject r : clockins(s, locUid, user.getString("uid"))) {
                String date = r.getString("date");
                if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
                days.computeIfAbsent(date.substring(0, 10), k -> new JSONArray()).put(r);
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> day : days.entrySet()) {
                long work = 0, pause = 0, lastIn = -1, lastOut = -1;
                JSONArray records = day.getValue();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject r = records.getJSONObject(i);
                    long t = CloudRoutesSchedules.parse(r.getString("date"));
                    if (r.getInt("type") == 0) {
                        if (lastOut >= 0) pause += t - lastOut;
                        lastIn = t;
                    } else if (lastIn >= 0) {
                        work += t - lastIn;
                        lastIn = -1;
                        lastOut = t;
                    }
                }
                JSONObject json = new JSONObject();
                json.put("day", day.getKey());
                json.put("is_valid", String.valueOf(lastIn < 0));
                json.put("work_minutes", (int) (work / 60000));
                json.put("break_minutes", (int) (pause / 60000));
                json.put("clockins", records);
                list.put(json);
            }
            return list;
        });

        // --- subscriptions (codes sold by the maker: table "subscriptions", by code) ---
        server.route("subscription/info", call -> {
            caller(s, call);
            JSONObject sub = subscription(s, call.require("code"), false);
            // the subscription's own fields, as AccessCode.fromJson reads them, plus its state
            JSONObject reply = copy(sub);
            reply.put("state", sub.has("loc_uid") || sub.has("device_uid") ? 1 : 0);
            return reply;
        });
        server.route("subscription/activate", call -> {
            JSONObject user = caller(s, call);
            JSONObject sub = subscription(s, call.require("code"), true);
            String deviceUid = call.param("device_uid");
            String locUid = call.param("loc_uid");
            if (deviceUid != null) {
                JSONObject device = need(s.row("devices", deviceUid), 203, "device does not exist");
                managedLocation(s, user, device.getString("loc_uid"));
                for (JSONObject other : s.rows("subscriptions", "device_uid", deviceUid)) {
                    if (other.optInt("status") == 0 && other.optString("end").compareTo(now()) > 0) throw err(562, "device already has an active subscription");
                }
                sub.put("device_uid", deviceUid);
                sub.put("loc_uid", device.getString("loc_uid"));
            } else {
                if (locUid == null) throw err(560, "device_uid or loc_uid needed");
                managedLocation(s, user, locUid);
                if (sub.has("for_loc_uid") && !locUid.equals(sub.getString("for_loc_uid"))) throw err(563, "subscription of another location");
                sub.put("loc_uid", locUid);
            }
            sub.put("status", 0);
            sub.put("begin", now());
            long end = System.currentTimeMillis() + sub.optLong("days", 365) * 86400000L;
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            sub.put("end", format.format(new java.util.Date(end)));
            return sub;
        });
        server.route("subscription/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            managedLocation(s, user, locUid);
            return array(s.rows("subscriptions", "loc_uid", locUid));
        });

        // --- payments (the location's cards, set up through the payment provider's setup intents) ---
        server.route("payments/payment_methods", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            managedLocation(s, user, locUid);
            return array(s.rows("payment_methods", "loc_uid", locUid));
        });
        server.route("payments/payment_methods/create_setup_intent", call -> {
            JSONObject user = caller(s, call);
            String locUid = body(call).optString("loc_uid", null);
            managedLocation(s, user, locUid);
            if (s.rows("payment_methods", "loc_uid", locUid).size() >= 5) throw err(636, "max payment methods reached");
            JSONObject intent = new JSONObject();
            intent.put("loc_uid", locUid);
            intent.put("setup_intent_client_secret", "seti_secret_" + CloudServer.newUid());
            insert(s, "setup_intents", "setup_intent_id", intent);
            return intent;
        });
        server.route("payments/payment_methods/confirm_setup_intent", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            JSONObject location = managedLocation(s, user, sent.optString("loc_uid", null));
            JSONObject intent = s.row("setup_intents", sent.optString("setup_intent_id"));
            if (intent == null || !location.getString("loc_uid").equals(intent.getString("loc_uid"))) throw err(637, "setup intent does not exist");
            if (!intent.has("data")) throw err(637, "setup intent without payment method");
            if (s.rows("payment_methods", "loc_uid", location.getString("loc_uid")).size() >= 5) throw err(636, "max payment methods reached");
            JSONObject method = new JSONObject();
            method.put("loc_uid", location.getString("loc_uid"));
            method.put("loc_name", location.optString("name"));
            method.put("type", "card");
            method.put("data", intent.getJSONObject("data"));
            s.table("setup_intents").remove(intent.getString("setup_intent_id"));
            return insert(s, "payment_methods", "uid", method);
        });
        server.route("payments/payment_methods/*", call -> {
            JSONObject user = caller(s, call);
            JSONObject method = need(s.row("payment_methods", call.query.get("*")), 221, "payment method does not exist");
            managedLocation(s, user, method.getString("loc_uid"));
            s.table("payment_methods").remove(method.getString("uid"));
            return new JSONObject();
        });
    }

    /** A page of 20 entries, newest first, as {"logs": [...], "next": offset or -1 at the end}. */
    static JSONObject page(List<JSONObject> list, CloudServer.Call call) throws JSONException {
        java.util.Collections.reverse(list);
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int end = Math.min(list.size(), offset + 20);
        JSONObject reply = new JSONObject();
        reply.put("logs", array(list.subList(Math.min(offset, end), end)));
        reply.put("next", end < list.size() ? end : -1);
        return reply;
    }

    /** The user as other users see it. */
    static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject json = new JSONObject();
        for (String field : new String[]{"uid", "name", "last_name", "email", "avatar", "phone", "watch_uid"}) {
            if (user.has(field)) json.put(field, user.get(field));
        }
        return json;
    }

    /** A log entry of a location, by a user, about a device (both may be null). */
    static JSONObject logEntry(CloudState s, String locUid, JSONObject user, JSONObject device) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("log_id", CloudServer.newUid());
        entry.put("loc_uid", locUid);
        entry.put("location_uid", locUid);
        if (device != null) {
            entry.put("uid", device.getString("uid"));
            entry.put("room_uid", device.optString("room_uid"));
        }
        if (user != null) {
            entry.put("user_uid", user.getString("uid"));
            entry.put("user_name", user.optString("name"));
        }
        entry.put("datetime", now());
        s.table("logs").put(entry.getString("log_id"), entry);
        return entry;
    }

    /** The start of a history period as the statistics screen asks it: 6 a day, 4 a week, 2 a month, else a year. */
    static String since(int period) {
        long days = period == 6 ? 1 : period == 4 ? 7 : period == 2 ? 31 : 366;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Keeps an uploaded image and answers the URL path that serves it. */
    static String store(CloudState s, CloudServer.Call call, String name) throws CloudServer.ApiError {
        if (call.raw == null || call.raw.length == 0) throw err(400, "empty upload");
        s.files.put(name, call.raw);
        // the link carries a version (the app names its cached copy by the part before '?')
        return "/api/1.0/files/" + name + "?v=" + System.currentTimeMillis();
    }

    static JSONObject clockinLocation(CloudState s, JSONObject user, String locUid) throws CloudServer.ApiError, JSONException {
        JSONObject location = memberLocation(s, user, locUid);
        if (truth(location.opt("clockins"))) return location;
        for (JSONObject sub : s.rows("subscriptions", "loc_uid", locUid)) {
            if ("clockin".equals(sub.optString("kind")) && sub.optInt("status") == 0 && sub.optString("end").compareTo(now()) > 0) return location;
        }
        throw err(215, "location without clock-in subscription");
    }

    static List<JSONObject> clockins(CloudState s, String locUid, String userUid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : s.rows("clockins", "loc_uid", locUid)) if (userUid.equals(r.optString("user_uid"))) list.add(r);
        return list;
    }

    /** A subscription code: 215 unknown, 558 cancelled, 559 expired, 606 already used (when activating). */
    static JSONObject subscription(CloudState s, String code, boolean activating) throws CloudServer.ApiError {
        JSONObject sub = need(s.row("subscriptions", code), 215, "subscription does not exist");
        if (sub.optInt("status") == 2) throw err(558, "subscription cancelled");
        if (sub.optInt("status") == 3 || (sub.has("end") && sub.optString("end").compareTo(now()) < 0)) throw err(559, "subscription expired");
        if (activating && (sub.has("loc_uid") || sub.has("device_uid"))) throw err(606, "subscription already used");
        return sub;
    }
}
