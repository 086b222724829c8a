/*
 * STAND-IN for the Zalnovel cloud API: the location extras (logs, history, zones, billing,
 * prices, uploads), the device commands and keys, cameras, thermostats, clock-ins, subscriptions,
 * payments, the user extras and the legacy watch/op-code paths (see CloudServer).
 * Rows that only the maker, an operator or a device itself would create are added by a test or a
 * run, e.g.:
 *   server.state.table("subscriptions").put(code, {"code", "type", "status": 1 not activated (AccessCode: 0 active, 2 cancelled, 3 expired), "days", "kind": "clockin"?})
 *   server.state.table("prices").put(uid, {"uid", "loc_uid"?, "name", "price", ...})          (location/products/prices)
 *   server.state.table("firmwares").put(uid, {"uid", "type" (device type), "version", "release_date", "changelog"})
 *   server.state.table("readings").put(uid, {"device_uid", "datetime", "temperature", "humidity", ...})  (history)
 *   server.state.table("setup_intents").get(id).put("data", {"brand", "last4", "exp_month", "exp_year"})  (the card the
 *     payment provider attached to a setup intent the app created)
 *   a device row field "video_stream" ("host:port" of its stream server, with "stream_minutes_remaining")
 *   for camera/stream, and
 *   server.state.files.put(fragmentUid, bytes) + a "fragments" array on a "videos" row for camera/video.
 * Error codes: 201 no location, 203 no device, 215 no subscription, 221 no payment method,
 * 558 subscription cancelled, 559 expired, 562 device has an active subscription,
 * 563 subscription of another location, 606 subscription used, 636 too many payment methods,
 * 525 device already linked, 649 device not connected, 651 not a barrier, 652 remote clock-in not allowed, 680 location full,
 * 582 already inside, 583 already outside.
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
                // another user's entries only in locations the caller shares with them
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
            String since = since(call.param("period"));
            JSONArray list = new JSONArray();
            for (JSONObject r : s.table("readings").values()) {
                if (devices.contains(r.optString("device_uid")) && r.optString("datetime").compareTo(since) >= 0) list.put(r);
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
            location.put("logo", store(s, call, "logo-" + location.getString("loc_uid")));
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });
        server.route("room/customization/upload/background/*", call -> {
            JSONObject user = caller(s, call);
            JSONObject room = need(s.row("rooms", call.query.get("*")), 202, "room does not exist");
            managedLocation(s, user, room.getString("loc_uid"));
            room.put("background", store(s, call, "background-" + room.getString("uid")));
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
                    if (u != null && !u.getString("uid").equals(user.getString("uid"))) friends.put(u.getString("uid"), publicUser(u));
                }
            }
            return array(friends.values());
        });
        server.route("user/position", call -> {
            JSONObject user = caller(s, call);
            user.put("lat", call.param("lat"));
            user.put("long", call.param("long"));
            user.put("accuracy", call.param("accuracy"));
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

        // --- device commands and keys ---
        server.route("device/ble/key", call -> keys(ownDevice(s, call), false));
        server.route("device/origin/key/info", call -> keys(ownDevice(s, call), true));
        server.route("device/origin/key/update", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("origin", call.require("origin"));
            device.put("origin_key", call.require("origin_key"));
            return device;
        });
        CloudServer.Handler newKey = call -> {
            JSONObject device = ownDevice(s, call);
            if (call.param("room_uid") != null) {
                JSONObject room = need(s.row("rooms", call.param("room_uid")), 202, "room does not exist");
                device.put("room_uid", room.getString("uid"));
            }
            // the new key the device is to take; the real cloud wraps it for the device, the
            // stand-in hands it over as hex
            String key = CloudServer.newUid() + CloudServer.newUid();
            device.put("bluetooth_key", key);
            JSONObject reply = new JSONObject();
            reply.put("bluetooth_id", device.optString("bluetooth_id"));
            reply.put("packet", key);
            return reply;
        };
        server.route("device/new_key", newKey);
        server.route("brain/new_key", newKey);
        server.route("device/replacement", call -> {
            JSONObject old = ownDevice(s, call);
            JSONObject made = need(s.row("factory", call.require("replacement_uid")), 203, "device does not exist");
            JSONObject device = copy(made);
            for (String field : new String[]{"room_uid", "loc_uid", "desc", "kit_uid", "remote"}) {
                if (old.has(field)) device.put(field, old.get(field));
            }
            s.table("devices").remove(old.getString("uid"));
            s.table("devices").put(device.getString("uid"), device);
            return device;
        });
        server.route("device/validate", call -> {
            caller(s, call);
            String bluetoothId = call.require("bluetooth_id");
            for (JSONObject made : s.table("factory").values()) {
                if (!bluetoothId.equalsIgnoreCase(made.optString("bluetooth_id"))) continue;
                if (s.row("devices", made.getString("uid")) != null) throw err(525, "device already linked");
                JSONObject reply = copy(made);
                String kit = made.optString("kit_uid", null);
                if (kit != null) {
                    // a device sold in a kit: its brain and the kit's other devices
                    JSONObject kitDevices = new JSONObject();
                    kitDevices.put("parent", s.row("factory", kit));
                    kitDevices.put("devices", array(s.rows("factory", "kit_uid", kit)));
                    reply.put("kit_devices", kitDevices);
                }
                return reply;
            }
            throw err(203, "device does not exist");
        });
        CloudServer.Handler check = call -> {
            JSONObject device = ownDevice(s, call);
            device.put("checked_datetime", now());
            device.put("checked", now());
            return device;
        };
        server.route("device/check", check);
        server.route("brain/check", check);
        server.route("device/change_consumption_state", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("consumption_state", call.require("state"));
            if (call.param("timer") != null) device.put("consumption_timer", call.param("timer"));
            log(s, device, call, call.param("state"));
            return device;
        });
        CloudServer.Handler command = call -> {
            JSONObject device = ownDevice(s, call);
            String what = call.path.substring(call.path.indexOf('/') + 1);
            device.put("last_command", what);
            device.put("last_command_datetime", now());
            log(s, device, call, null);
            return new JSONObject();
        };
        server.route("device/reboot/ble", command);
        server.route("device/reboot/wifi", command);
        server.route("brain/reboot", command);
        server.route("device/nfc/list/send", call -> {
            command.handle(call);
            return ownDevice(s, call).put("synchronized_nfc_cards", true);
        });
        server.route("brain/mode/add/device", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("add_device_mode", truth(call.param("active")));
            return device;
        });
        server.route("brain/pairing", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("pairing", merge(new JSONObject(), body(call), "uid"));
            return device;
        });
        server.route("device/nfc/list", call -> {
            JSONObject device = ownDevice(s, call);
            int mtu = call.param("ble_mtu") == null ? 20 : Integer.parseInt(call.param("ble_mtu"));
            // the cards of the device's location, packed into packets of at most ble_mtu bytes
            StringBuilder all = new StringBuilder();
            for (JSONObject card : s.rows("cards", "loc_uid", device.getString("loc_uid"))) all.append(hex(card.optString("code")));
            JSONArray packets = new JSONArray();
            for (int i = 0; i < all.length(); i += mtu * 2) packets.put(all.substring(i, Math.min(all.length(), i + mtu * 2)));
            return new JSONObject().put("packets", packets);
        });
        server.route("device/log", call -> {
            JSONObject device = ownDevice(s, call);
            JSONObject entry = logEntry(s, device.getString("loc_uid"), s.userByKey(call.apiKey), device);
            merge(entry, body(call), "uid", "log_id", "loc_uid");
            return new JSONObject();
        });
        server.route("device/barrier/permissions", call -> {
            JSONObject user = caller(s, call);
            JSONObject device = ownDevice(s, call);
            if (!truth(device.opt("is_barrier"))) throw err(651, "not a barrier");
            JSONObject location = need(s.row("locations", device.getString("loc_uid")), 581, "location does not exist");
            JSONObject m = memberOf(s, location.getString("loc_uid"), user.getString("uid"));
            boolean entering = !"0".equals(call.param("status"));
            boolean inside = truth(m.opt("inside_barriers"));
            if (entering && inside) throw err(582, "user already inside");
            if (!entering && !inside) throw err(583, "user already outside");
            if (entering && location.optInt("capacity") > 0) {
                int count = 0;
                for (JSONObject other : s.rows("members", "loc_uid", location.getString("loc_uid"))) if (truth(other.opt("inside_barriers"))) count++;
                if (count >= location.optInt("capacity")) throw err(680, "location capacity exceeded");
            }
            m.put("inside_barriers", entering);
            m.put("is_inisde_barriers", entering);
            return new JSONObject();
        });

        // --- firmware ---
        server.route("device/update/firmware", call -> {
            JSONObject device = ownDevice(s, call);
            JSONObject latest = latestFirmware(s, device);
            if (call.method.equals("GET")) {
                if (latest == null) throw err(203, "no firmware for this device");
                JSONObject reply = copy(latest);
                reply.put("latest_version", latest.optString("version").equals(device.optString("version")));
                return reply;
            }
            String version = call.param("version") != null ? call.param("version") : latest == null ? null : latest.optString("version");
            if (version == null) throw err(203, "no firmware for this device");
            device.put("update_version", version);
            log(s, device, call, null);
            return device;
        });
        server.route("brain/update/firmware", call -> {
            JSONObject device = ownDevice(s, call);
            JSONObject latest = need(latestFirmware(s, device), 203, "no firmware for this device");
            device.put("update_version", latest.optString("version"));
            log(s, device, call, null);
            return device;
        });
        server.route("device/update/list", call -> {
            JSONObject device = ownDevice(s, call);
            return array(s.rows("firmwares", "type", String.valueOf(device.optInt("type"))));
        });
        server.route("device/update/info", call -> {
            JSONObject device = ownDevice(s, call);
            String version = call.require("version");
            for (JSONObject f : s.rows("firmwares", "type", String.valueOf(device.optInt("type")))) {
                if (version.equals(f.optString("version"))) return f;
            }
            throw err(203, "no such firmware");
        });

        // --- thermostats and cameras ---
        server.route("thermostat/programming/info", call -> {
            JSONObject programming = ownDevice(s, call).optJSONObject("programming");
            return programming == null ? new JSONObject() : programming;
        });
        server.route("thermostat/programming/update", call -> {
            JSONObject sent = body(call);
            if (!sent.has("uid") && call.param("uid") == null) throw err(400, "missing parameter uid");
            call.query.put("uid", sent.optString("uid"));
            JSONObject device = ownDevice(s, call);
            device.put("programming", merge(new JSONObject(), sent, "uid"));
            return device.getJSONObject("programming");
        });
        server.route("camera/stream", call -> {
            JSONObject device = ownDevice(s, call);
            if (!device.has("video_stream")) throw err(649, "device not connected");
            device.put("streaming", truth(call.param("active")));
            JSONObject reply = new JSONObject();
            java.util.Random random = new java.security.SecureRandom();
            reply.put("video_stream", device.getString("video_stream"));
            reply.put("client_id", random.nextInt(Integer.MAX_VALUE));
            reply.put("key_auth", CloudServer.newUid() + CloudServer.newUid() + CloudServer.newUid().substring(0, 12));
            reply.put("key_media", CloudServer.newUid() + CloudServer.newUid() + CloudServer.newUid().substring(0, 12));
            for (String k : new String[]{"ssrc_auth_send", "ssrc_auth_receive", "ssrc_media_send", "ssrc_media_receive"}) {
                reply.put(k, random.nextInt(Integer.MAX_VALUE));
            }
            reply.put("remaining_minutes", device.optDouble("stream_minutes_remaining", 0));
            return reply;
        });
        server.route("camera/record/video", call -> {
            JSONObject device = ownDevice(s, call);
            if (device.has("video_recordings_remaining")) device.put("video_recordings_remaining", Math.max(0, device.optInt("video_recordings_remaining") - 1));
            JSONObject video = new JSONObject();
            video.put("device_uid", device.getString("uid"));
            video.put("fragments", new JSONArray());
            insert(s, "videos", "uid", video);
            JSONObject entry = logEntry(s, device.getString("loc_uid"), s.userByKey(call.apiKey), device);
            entry.put("video_uid", video.getString("uid"));
            entry.put("video_type", 0);
            entry.put("video_fragments", video.getJSONArray("fragments"));
            return new JSONObject().put("video_uid", video.getString("uid"));
        });
        server.route("camera/video", call -> {
            JSONObject user = caller(s, call);
            String uid = call.require("uid");
            byte[] fragment = s.files.get(uid);
            if (fragment != null) return CloudServer.Reply.file(fragment, "video/mp2t");
            JSONObject video = need(s.row("videos", uid), 203, "video does not exist");
            JSONObject device = s.row("devices", video.getString("device_uid"));
            if (device == null || memberOf(s, device.getString("loc_uid"), user.getString("uid")) == null) throw err(203, "video does not exist");
            // an HLS playlist of the fragments the camera uploaded
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
            JSONArray fragments = video.getJSONArray("fragments");
            for (int i = 0; i < fragments.length(); i++) {
                m3u8.append("#EXTINF:10,\nvideo?uid=").append(fragments.getString(i)).append("&api_key=").append(call.apiKey).append('\n');
            }
            m3u8.append("#EXT-X-ENDLIST\n");
            return CloudServer.Reply.file(m3u8.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        });
        server.route("vision/voice_call", call -> {
            JSONObject device = ownDevice(s, call);
            JSONObject voice = new JSONObject();
            voice.put("device_uid", device.getString("uid"));
            voice.put("audio", call.param("audio"));
            voice.put("datetime", now());
            return insert(s, "voice_calls", "uid", voice);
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
            JSONObject reply = new JSONObject();
            reply.put("state", sub.has("loc_uid") || sub.has("device_uid") ? 1 : 0);
            reply.put("subscription", sub);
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

        // --- legacy watches (op-code client) ---
        server.route("watch/security/zone/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            return array(s.rows("watch_zones", "loc_uid", locUid));
        });
        server.route("watch/security/zone/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            managedLocation(s, user, sent.optString("loc_uid", null));
            return insert(s, "watch_zones", "uid", merge(new JSONObject(), sent, "uid"));
        });
        server.route("watch/security/zone/remove", call -> {
            JSONObject user = caller(s, call);
            JSONObject zone = need(s.row("watch_zones", call.require("uid")), 203, "zone does not exist");
            managedLocation(s, user, zone.getString("loc_uid"));
            s.table("watch_zones").remove(zone.getString("uid"));
            return new JSONObject();
        });
        server.route("watch/update", call -> merge(ownDevice(s, call), body(call), "uid", "loc_uid", "room_uid"));
        server.route("watch/avatar", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("avatar_type", call.param("type"));
            device.put("avatar", call.param("avatar"));
            return device;
        });
        server.route("watch/remove", call -> {
            JSONObject device = ownDevice(s, call);
            s.table("devices").remove(device.getString("uid"));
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
        for (String field : new String[]{"uid", "name", "last_name", "email", "avatar", "phone"}) {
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

    /** The start of a history period: 0 day, 1 week, 2 month, 3 year, else everything. */
    static String since(String period) {
        long[] days = {1, 7, 31, 366};
        int p = period == null ? -1 : Integer.parseInt(period);
        if (p < 0 || p >= days.length) return "";
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(System.currentTimeMillis() - days[p] * 86400000L));
    }

    /** Keeps an uploaded image and answers the URL path that serves it. */
    static String store(CloudState s, CloudServer.Call call, String name) throws CloudServer.ApiError {
        if (call.raw == null || call.raw.length == 0) throw err(400, "empty upload");
        s.files.put(name, call.raw);
        return "/api/1.0/files/" + name;
    }

    static JSONObject keys(JSONObject device, boolean origin) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("type", device.optInt("type"));
        reply.put("bluetooth_id", device.optString("bluetooth_id"));
        String key = origin && device.has("origin_key") ? device.getString("origin_key") : device.optString("bluetooth_key");
        reply.put("bluetooth_key", key);
        return reply;
    }

    static JSONObject latestFirmware(CloudState s, JSONObject device) {
        JSONObject latest = null;
        for (JSONObject f : s.rows("firmwares", "type", String.valueOf(device.optInt("type")))) {
            if (latest == null || f.optString("release_date").compareTo(latest.optString("release_date")) >= 0) latest = f;
        }
        return latest;
    }

    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) out.append(String.format("%02x", b));
        return out.toString();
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
