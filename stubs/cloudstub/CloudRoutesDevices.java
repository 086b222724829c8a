/*
 * STAND-IN for the Zalnovel cloud API: the device commands and keys, firmware updates, thermostats,
 * cameras and the legacy watches of the op-code client (see CloudServer). The rows only the maker
 * or a device creates ("firmwares", a device's "video_stream", video fragments in state.files) are
 * described in CloudRoutesMore's comment.
 * Error codes: 202 no room, 203 no device (or no firmware / video), 525 device already linked,
 * 537 no video recordings left,
 * 582 already inside, 583 already outside, 649 device not connected, 651 not a barrier,
 * 680 location full.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static cloudstub.CloudRoutes.*;
import static cloudstub.CloudRoutesMore.logEntry;

final class CloudRoutesDevices {
    private CloudRoutesDevices() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;
        // --- device commands and keys ---
        server.route("device/ble/key", call -> keys(ownDevice(s, call), false));
        server.route("device/origin/key/info", call -> keys(ownDevice(s, call), true));
        server.route("device/origin/key/update", call -> {
            JSONObject device = keyed(s, call);
            device.put("origin", call.require("origin"));
            device.put("origin_key", call.require("origin_key"));
            return device;
        });
        // The key exchange (DeviceLinkManager.exchangeKeys), of a linked device or of one being linked. Step 1
        // picks the origin the phone is to order from and tells the device (a VALIDATION frame sealed with the
        // device's own key); step 2 takes the device's answer to it ("packet", which proves its key) and the
        // phone's 8 random bytes ("gen_key"), and hands the device a new origin key, which the device sends
        // the phone sealed with gen_key | bluetooth id | origin. Frames: bluetooth id | 06 | step | AES-ECB.
        CloudServer.Handler newKey = call -> {
            JSONObject user = caller(s, call);
            JSONObject device = keyed(s, call);
            if (call.param("room_uid") != null) {
                JSONObject room = need(s.row("rooms", call.param("room_uid")), 202, "room does not exist");
                managedLocation(s, user, room.getString("loc_uid"));
            }
            JSONObject made = s.row("factory", device.optString("uid"));
            byte[] deviceKey = unhex((made != null ? made : device).optString("bluetooth_key"));
            if (deviceKey.length != 16) throw err(513, "incorrect bluetooth key");
            JSONObject pending = s.table("new_keys").computeIfAbsent(device.getString("uid"), k -> new JSONObject());
            java.security.SecureRandom random = new java.security.SecureRandom();
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            frame.write(unhex(device.optString("bluetooth_id")), 0, 4);
            frame.write(6);
            byte[] plain;
            if (call.param("gen_key") == null) {
                plain = new byte[16];
                random.nextBytes(plain);
                pending.put("origin", hexOf(java.util.Arrays.copyOf(plain, 4)));
                frame.write(1);
            } else {
                byte[] answer = aes(javax.crypto.Cipher.DECRYPT_MODE, deviceKey, unhex(call.require("packet")));
                if (!hexOf(java.util.Arrays.copyOf(answer, 4)).equals(pending.optString("origin"))) throw err(513, "incorrect bluetooth key");
                plain = new byte[32];
                random.nextBytes(plain);
                System.arraycopy(unhex(call.require("gen_key")), 0, plain, 0, 8);
                System.arraycopy(answer, 0, plain, 8, 4);
                frame.write(2);
            }
            byte[] sealed = aes(javax.crypto.Cipher.ENCRYPT_MODE, deviceKey, plain);
            frame.write(sealed, 0, sealed.length);
            JSONObject reply = new JSONObject();
            reply.put("bluetooth_id", pending.getString("origin"));
            reply.put("packet", hexOf(frame.toByteArray()));
            return reply;
        };
        server.route("device/new_key", newKey);
        server.route("brain/new_key", newKey);
        server.route("device/replacement", call -> {
            JSONObject old = ownDevice(s, call);
            JSONObject made = need(s.row("factory", call.require("replacement_uid")), 203, "device does not exist");
            // the new device as the phone linked it (with its origin key), or as the maker made it
            JSONObject device = s.row("devices", made.getString("uid")) != null ? s.row("devices", made.getString("uid")) : copy(made);
            for (String field : new String[]{"room_uid", "loc_uid", "desc", "kit_uid", "remote", "access_type"}) {
                if (old.has(field)) device.put(field, old.get(field));
            }
            // the old device stays linked until the app unlinks it (device/unlink), as it does next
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
            // the server reaches the device through its own internet connection
            if (device.has("connection_status") && !truth(device.opt("connection_status"))) throw err(649, "device not connected");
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
            // the cards of the device's location (a 16-byte block each, its code zero-padded), packed into packets of
            // at most ble_mtu bytes, which the app writes to the device as they are: each an NFC_CARD_LIST order (0A)
            // from the origin the device takes orders from, sealed with its key:
            // origin | 0A | AES(key, origin | 00 | card count(4) | 7 zero bytes) | AES(key, cards)
            java.util.List<JSONObject> cards = s.rows("cards", "loc_uid", device.getString("loc_uid"));
            String origin = device.optString("origin", device.optString("bluetooth_id"));
            byte[] key = unhex(device.optString("origin_key", device.optString("bluetooth_key")));
            int each = Math.max(1, (mtu - 21) / 16);
            JSONArray packets = new JSONArray();
            for (int i = 0; i < cards.size(); i += each) {
                int n = Math.min(each, cards.size() - i);
                StringBuilder plain = new StringBuilder(origin).append(String.format("00%08X%014d", n, 0));
                for (JSONObject card : cards.subList(i, i + n)) plain.append(String.format("%-32.32s", hex(card.optString("code"))).replace(' ', '0'));
                packets.put(origin + "0A" + hexOf(aes(javax.crypto.Cipher.ENCRYPT_MODE, key, unhex(plain.toString()))));
            }
            return new JSONObject().put("packets", packets);
        });
        server.route("device/log", call -> {
            JSONObject device = ownDevice(s, call);
            JSONObject entry = logEntry(s, device.getString("loc_uid"), s.userByKey(call.apiKey), device);
            merge(entry, body(call), "uid", "log_id", "loc_uid");
            if (call.param("temperature") != null || call.param("humidity") != null) {
                // a climate reading the phone read over BLE: it also counts for the device's history
                JSONObject reading = merge(new JSONObject(), body(call), "uid");
                reading.put("device_uid", device.getString("uid"));
                reading.put("datetime", entry.getString("datetime"));
                insert(s, "readings", "reading_uid", reading);
            }
            return new JSONObject();
        });
        server.route("device/log/delete", call -> {
            JSONObject user = caller(s, call);
            JSONObject entry = need(s.row("logs", call.require("uid")), 203, "log entry does not exist");
            managedLocation(s, user, entry.getString("loc_uid"));
            s.table("logs").remove(entry.getString("log_id"));
            return new JSONObject();
        });
        server.route("device/barrier/permissions", call -> {
            JSONObject user = caller(s, call);
            JSONObject device = ownDevice(s, call);
            if (!truth(device.opt("is_barrier"))) throw err(651, "not a barrier");
            JSONObject location = need(s.row("locations", device.getString("loc_uid")), 581, "location does not exist");
            JSONObject m = memberOf(s, location.getString("loc_uid"), user.getString("uid"));
            boolean entering = !"1".equals(call.param("status"));    // 1 = on the way out, 0 = in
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
            if (call.method.equals("GET") && call.param("version") != null) {
                return firmwarePackage(s, device, call.param("version"));
            }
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
            if (device.has("video_recordings_remaining")) {
                // the recordings the device's plan has left
                if (device.optInt("video_recordings_remaining") <= 0) throw err(537, "video recording limit reached");
                device.put("video_recordings_remaining", device.optInt("video_recordings_remaining") - 1);
            }
            JSONObject video = new JSONObject();
            video.put("device_uid", device.getString("uid"));
            video.put("fragments", new JSONArray());
            insert(s, "videos", "uid", video);
            JSONObject entry = logEntry(s, device.getString("loc_uid"), s.userByKey(call.apiKey), device);
            entry.put("log_type", 256);     // LogEntry.LogType.LOG_BRAIN_VIDEO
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
                m3u8.append("#EXTINF:10,\nvideo?uid=").append(fragments.getJSONObject(i).getString("video_uid")).append("&api_key=").append(call.apiKey).append('\n');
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

        // --- legacy watches (op-code client) ---
        // a watch's zones: the old client sends the watch uid as "loc_uid" to list them, and as
        // "uid" (with "zone_uid") to add or remove one
        server.route("watch/security/zone/list", call -> {
            call.query.put("uid", call.require("loc_uid"));
            JSONObject watch = ownDevice(s, call);
            return array(s.rows("watch_zones", "watch_uid", watch.getString("uid")));
        });
        server.route("watch/security/zone/create", call -> {
            JSONObject watch = ownDevice(s, call);
            for (JSONObject zone : s.rows("watch_zones", "watch_uid", watch.getString("uid"))) {
                if (zone.optString("name").equals(call.require("name"))) throw err(523, "zone name already used");
            }
            JSONObject zone = merge(new JSONObject(), body(call), "uid");
            zone.put("watch_uid", watch.getString("uid"));
            zone.put("loc_uid", watch.getString("loc_uid"));
            return insert(s, "watch_zones", "uid", zone);
        });
        server.route("watch/security/zone/remove", call -> {
            JSONObject watch = ownDevice(s, call);
            JSONObject zone = need(s.row("watch_zones", call.require("zone_uid")), 203, "zone does not exist");
            if (!zone.optString("watch_uid").equals(watch.getString("uid"))) throw err(203, "zone does not exist");
            s.table("watch_zones").remove(zone.getString("uid"));
            return new JSONObject();
        });
        server.route("watch/update", call -> merge(ownDevice(s, call), body(call), "uid", "loc_uid", "room_uid"));
        server.route("watch/avatar", call -> {
            JSONObject device = ownDevice(s, call);
            device.put("avatar_type", call.param("type"));
            // the Base64 picture is kept as a file; the old client downloads it from the full URL
            String name = "watch-avatar-" + device.getString("uid");
            s.files.put(name, java.util.Base64.getMimeDecoder().decode(call.require("avatar")));
            device.put("avatar", server.baseUrl() + "/api/1.0/files/" + name);
            return device;
        });
        server.route("watch/remove", call -> {
            JSONObject device = ownDevice(s, call);
            s.table("devices").remove(device.getString("uid"));
            return new JSONObject();
        });
    }


    static JSONObject keys(JSONObject device, boolean origin) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("type", device.optInt("type"));
        reply.put("bluetooth_id", device.optString("bluetooth_id"));
        String key = origin && device.has("origin_key") ? device.getString("origin_key") : device.optString("bluetooth_key");
        reply.put("bluetooth_key", key);
        // the origin and its key the device took at its link (device/origin/key/update), which the
        // app's order sessions read from device/ble/key
        if (device.has("origin")) reply.put("origin", device.getString("origin"));
        if (device.has("origin_key")) reply.put("origin_key", device.getString("origin_key"));
        return reply;
    }

    /** The package of a firmware version of the device's type: its files zipped. */
    static CloudServer.Reply firmwarePackage(CloudState s, JSONObject device, String version) throws CloudServer.ApiError, JSONException {
        for (JSONObject f : s.rows("firmwares", "type", String.valueOf(device.optInt("type")))) {
            JSONObject files = f.optJSONObject("files");
            if (!version.equals(f.optString("version")) || files == null) continue;
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                for (String name : files.keySet()) {
                    out.putNextEntry(new java.util.zip.ZipEntry(name));
                    out.write(java.util.Base64.getDecoder().decode(files.getString(name)));
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return CloudServer.Reply.file(zip.toByteArray(), "application/zip");
        }
        throw err(203, "no such firmware");
    }

    static JSONObject latestFirmware(CloudState s, JSONObject device) {
        JSONObject latest = null;
        for (JSONObject f : s.rows("firmwares", "type", String.valueOf(device.optInt("type")))) {
            if (latest == null || f.optString("release_date").compareTo(latest.optString("release_date")) >= 0) latest = f;
        }
        return latest;
    }

    /** The caller's linked device, or the keys of a maker's device being linked (device/link takes them over). */
    static JSONObject keyed(CloudState s, CloudServer.Call call) throws CloudServer.ApiError, JSONException {
        if (s.row("devices", call.require("uid")) != null) return ownDevice(s, call);
        caller(s, call);
        JSONObject made = need(s.row("factory", call.require("uid")), 203, "device does not exist");
        JSONObject keys = s.table("new_keys").computeIfAbsent(made.getString("uid"), k -> new JSONObject());
        return keys.put("uid", made.getString("uid")).put("bluetooth_id", made.optString("bluetooth_id"));
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws CloudServer.ApiError {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw err(513, "incorrect bluetooth key");
        }
    }

    static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String hexOf(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02X", b));
        return out.toString();
    }

    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) out.append(String.format("%02x", b));
        return out.toString();
    }
}
