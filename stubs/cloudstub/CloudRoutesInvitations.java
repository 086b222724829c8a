/*
 * STAND-IN for the Zalnovel cloud API: invitations, invitation groups, NFC cards and access codes
 * (see CloudServer). Rows: "invitations" (Invitation.toJson fields plus uid, status, code, the
 * sender user_src_* and, once accepted, the guest user_*), "groups" (uid, name, loc_uid,
 * invitation_params, invitation_duration). Cards and codes are made by the operator, not by the
 * app: a test or a run adds them, e.g.
 *   server.state.table("cards").put("C1", new JSONObject("{\"code\":\"C1\",\"type\":3,\"state\":1,\"loc_uid\":\"...\"}"));
 *   server.state.table("codes").put("K1", new JSONObject("{\"code\":\"K1\",\"type\":4}"));
 * Invitation status codes as the app reads them: 1 pending, 3 accepted, 4 cancelled.
 * Error codes: 201 no location, 202 no room, 207 no invitation, 226 no link, 512 owner permission
 * needed, 530 already a member, 565 no subinvitations left, 588 subinvitations not given, 589 no
 * group, 590 no card, 591 card used, 593 card not configured (no group), 595 card not of the
 * caller's locations, 603 wrong code, 642 invitations limit reached, 643 invitations not allowed
 * (a location's "invitation_settings" {invitations_allowed, invitations_left}, set by the operator).
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static cloudstub.CloudRoutes.*;

final class CloudRoutesInvitations {
    private CloudRoutesInvitations() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;

        server.route("invitation/request", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            String locUid = sent.optString("loc_uid", null);
            // the app names the invited object by uid and type (1 location, 2 room, 3 device)
            if (locUid == null && sent.has("uid")) {
                JSONObject object = sent.optInt("type") == 1 ? s.row("locations", sent.getString("uid"))
                        : s.row(sent.optInt("type") == 2 ? "rooms" : "devices", sent.getString("uid"));
                locUid = object == null ? null : object.optString("loc_uid", null);
            }
            JSONObject invitation = newInvitation(s, user, locUid, sent);
            return invitation;
        });
        server.route("invitation/list/pending", call -> {
            JSONObject user = caller(s, call);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject i : s.rows("invitations", "user_email", user.getString("email"))) {
                if (i.optInt("status") == 1) list.add(i);
            }
            return array(list);
        });
        server.route("myinvitations", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.param("loc_uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject i : s.rows("invitations", "user_email", user.getString("email"))) {
                if (locUid == null || s.row("locations", locUid) == null || locUid.equals(i.optString("loc_uid"))) list.add(i);
            }
            return array(list);
        });
        server.route("invitation/accept", call -> {
            JSONObject user = caller(s, call);
            JSONObject invitation = need(s.row("invitations", call.require("uid")), 207, "invitation does not exist");
            JSONObject location = accept(s, user, invitation);
            if (call.param("installation_code") != null) invitation.put("installation_code", call.param("installation_code"));
            return locationFor(s, location, memberOf(s, location.getString("loc_uid"), user.getString("uid")));
        });
        server.route("invitation/cancel", call -> {
            JSONObject user = caller(s, call);
            JSONObject invitation = ownInvitation(s, user, call.require("uid"));
            invitation.put("status", 4);
            invitation.put("enabled", false);
            revoke(s, invitation);
            return new JSONObject();
        });
        server.route("invitation/delete", call -> {
            JSONObject user = caller(s, call);
            JSONObject invitation = ownInvitation(s, user, call.require("uid"));
            revoke(s, invitation);
            s.table("invitations").remove(invitation.getString("uid"));
            return new JSONObject();
        });
        server.route("invitation/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            JSONObject invitation = ownInvitation(s, user, sent.optString("uid"));
            merge(invitation, sent, "uid", "loc_uid", "status", "code", "user_src_id", "user_src_name", "user_src_email", "user_id", "user_email");
            JSONObject m = invitation.has("user_id") ? memberOf(s, invitation.getString("loc_uid"), invitation.getString("user_id")) : null;
            if (m != null && invitation.getString("uid").equals(m.optString("invitation_uid"))) {
                m.put("permission_type", invitation.optInt("permission_type", 2));
            }
            return invitation;
        });
        server.route("invitation/info", call -> {
            JSONObject user = caller(s, call);
            JSONObject invitation = need(s.row("invitations", call.require("uid")), 207, "invitation does not exist");
            if (!user.getString("email").equalsIgnoreCase(invitation.optString("user_email"))) ownInvitation(s, user, invitation.getString("uid"));
            return invitation;
        });
        server.route("invitation/validate", call -> {
            JSONObject user = caller(s, call);
            JSONObject invitation = byCode(s, call.require("code"));
            if (invitation == null || invitation.optInt("status") != 1) throw err(207, "invitation does not exist");
            if (memberOf(s, invitation.getString("loc_uid"), user.getString("uid")) != null) throw err(530, "user already has an invitation");
            return invitation;
        });
        server.route("invitation/sat", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            managedLocation(s, user, locUid);
            for (JSONObject i : s.rows("invitations", "loc_uid", locUid)) {
                if (truth(i.opt("sat")) && i.optInt("status") == 1) return i;
            }
            JSONObject sent = new JSONObject();
            sent.put("sat", true);
            sent.put("superuser", true); // the maker's support staff (superusers) take it up
            sent.put("type", 0);
            sent.put("permission_type", 3);
            sent.put("period_type", 1);
            return newInvitation(s, user, locUid, sent);
        });
        server.route("invitation/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            List<JSONObject> all = s.rows("invitations", "loc_uid", locUid);
            if (call.param("offset") == null) {
                // the filtered form: superuser=..&sat=.. gives a plain array
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject i : all) {
                    if (truth(i.opt("superuser")) == truth(call.param("superuser")) && truth(i.opt("sat")) == truth(call.param("sat"))) list.add(i);
                }
                return array(list);
            }
            String email = call.param("email");
            String group = call.param("group_uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject i : all) {
                if (email != null && !(i.optString("user_email") + " " + i.optString("user_name")).toLowerCase().contains(email.toLowerCase())) continue;
                if (group != null && !group.equals(i.optString("invitation_group_uid"))) continue;
                list.add(i);
            }
            int offset = Integer.parseInt(call.param("offset"));
            List<JSONObject> page = list.subList(Math.min(offset, list.size()), Math.min(offset + 20, list.size()));
            JSONObject reply = new JSONObject();
            // a short page is the last one: a negative next tells the app that no page follows
            reply.put("next", page.size() < 20 ? -1 : offset + page.size());
            reply.put("invitations", array(page));
            return reply;
        });
        server.route("invitation/subinvitations", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject i : s.rows("invitations", "loc_uid", locUid)) {
                if (truth(i.opt("is_subinvitation")) && user.getString("uid").equals(i.optString("user_src_id"))) list.add(i);
                // the caller's own invitation that allows subinvitations gives the places and what is left
                else if (truth(i.opt("allows_subinvitations")) && user.getString("uid").equals(i.optString("user_id"))) list.add(i);
            }
            return array(list);
        });
        server.route("invitation/link/delete", call -> {
            JSONObject user = caller(s, call);
            memberLocation(s, user, call.require("loc_uid"));
            JSONObject invitation = ownInvitation(s, user, call.require("uid"));
            if (invitation.optString("url", "").isEmpty()) throw err(226, "invitation link does not exist");
            invitation.remove("url");
            invitation.remove("public_url");
            return new JSONObject();
        });

        // --- invitation groups: one set of invitation settings that cards are tied to ---
        server.route("invitation/group/list", call -> {
            JSONObject user = caller(s, call);
            String locUid = call.require("loc_uid");
            memberLocation(s, user, locUid);
            JSONArray list = new JSONArray();
            for (JSONObject g : s.rows("groups", "loc_uid", locUid)) list.put(groupFor(s, g));
            return list;
        });
        server.route("invitation/group/create", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            String locUid = sent.optString("loc_uid", null);
            managedLocation(s, user, locUid);
            JSONObject card = need(s.row("cards", sent.optString("card_code")), 590, "card does not exist");
            if (card.has("invitation_group_uid")) throw err(591, "card is already used");
            if (truth(sent.opt("allows_subinvitations")) && !sent.has("subinvitations")) throw err(588, "number of subinvitations not specified");
            JSONObject params = new JSONObject();
            merge(params, sent, "card_code", "name", "invitation_duration");
            params.put("permission_type", sent.optInt("permission_type", 2));
            // a group's invitations last the group's duration: temporary (1), no fixed dates
            params.put("period_type", sent.optInt("period_type", 1));
            JSONObject group = new JSONObject();
            group.put("name", sent.optString("name"));
            group.put("loc_uid", locUid);
            group.put("invitation_params", params);
            if (sent.has("invitation_duration")) group.put("invitation_duration", sent.get("invitation_duration"));
            insert(s, "groups", "uid", group);
            associate(card, group);
            return groupFor(s, group);
        });
        server.route("invitation/group/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject sent = body(call);
            JSONObject group = need(s.row("groups", sent.optString("invitation_group_uid")), 589, "invitation group does not exist");
            managedLocation(s, user, group.getString("loc_uid"));
            if (sent.has("name")) group.put("name", sent.get("name"));
            JSONObject params = group.getJSONObject("invitation_params");
            if (sent.has("permission_type")) params.put("permission_type", sent.get("permission_type"));
            if (sent.has("room_uids")) params.put("room_uids", sent.get("room_uids"));
            return groupFor(s, group);
        });
        server.route("invitation/group/info", call -> {
            JSONObject user = caller(s, call);
            JSONObject group = need(s.row("groups", call.require("invitation_group_uid")), 589, "invitation group does not exist");
            memberLocation(s, user, group.getString("loc_uid"));
            return groupFor(s, group);
        });
        server.route("invitation/group/associate", call -> {
            JSONObject user = caller(s, call);
            JSONObject card = need(s.row("cards", call.require("card_code")), 590, "card does not exist");
            JSONObject group = need(s.row("groups", call.require("invitation_group_uid")), 589, "invitation group does not exist");
            managedLocation(s, user, group.getString("loc_uid"));
            if (card.has("invitation_group_uid") && !group.getString("uid").equals(card.getString("invitation_group_uid"))) {
                throw err(591, "card is already used");
            }
            associate(card, group);
            return new JSONObject();
        });

        // --- cards and codes ---
        server.route("card/nfc/info", call -> {
            JSONObject user = caller(s, call);
            JSONObject card = need(s.row("cards", call.require("card_code")), 590, "card does not exist");
            String locUid = card.optString("loc_uid", null);
            if (locUid != null && memberOf(s, locUid, user.getString("uid")) == null) throw err(595, "no permission on this card");
            return card;
        });
        server.route("card/nfc/update", call -> {
            JSONObject user = caller(s, call);
            JSONObject card = need(s.row("cards", call.require("card_code")), 590, "card does not exist");
            String locUid = card.optString("loc_uid", null);
            if (locUid != null) managedLocation(s, user, locUid);
            merge(card, body(call), "card_code", "code", "type", "state", "loc_uid", "invitation_group_uid");
            return card;
        });
        server.route("card/invitation", call -> {
            JSONObject user = caller(s, call);
            JSONObject card = need(s.row("cards", call.require("card_code")), 590, "card does not exist");
            JSONObject group = need(s.row("groups", card.optString("invitation_group_uid")), 593, "card not configured");
            if (card.has("user_email") && !user.getString("email").equalsIgnoreCase(card.getString("user_email"))) throw err(591, "card is already used");
            if (memberOf(s, group.getString("loc_uid"), user.getString("uid")) != null) throw err(530, "user already has an invitation");
            JSONObject sent = copy(group.getJSONObject("invitation_params"));
            sent.put("user_email", user.getString("email"));
            sent.put("invitation_group_uid", group.getString("uid"));
            sent.put("invitation_group_name", group.optString("name"));
            JSONObject owner = null;
            for (JSONObject m : s.rows("members", "loc_uid", group.getString("loc_uid"))) {
                if (m.getInt("permission_type") == 0) owner = s.userByUid(m.getString("user_uid"));
            }
            JSONObject invitation = newInvitation(s, owner == null ? user : owner, group.getString("loc_uid"), sent);
            // the card's holder joins at once: the app opens the location right after redeeming
            accept(s, user, invitation);
            card.put("state", 2);
            card.put("user_email", user.getString("email"));
            card.put("user_name", user.optString("name"));
            card.put("user_last_name", user.optString("last_name"));
            JSONObject reply = new JSONObject();
            reply.put("type", card.optInt("type"));
            // The redemption's result, 0-based (0: an invitation was made), as both of the app's readers take it;
            // the card's own state (1-based, 2: used) stays on the card.
            reply.put("state", 0);
            reply.put("invitations", new JSONArray().put(invitation));
            return reply;
        });
        server.route("code/type", call -> {
            caller(s, call);
            String code = call.require("code");
            JSONObject row = s.row("cards", code);
            if (row == null) row = s.row("codes", code);
            if (row == null) throw err(603, "wrong code");
            JSONObject reply = new JSONObject();
            reply.put("code", code);
            reply.put("type", row.optInt("type"));
            return reply;
        });
    }

    /**
     * A new pending invitation of the caller to a location: owners and admins invite; a guest whose
     * own invitation allows subinvitations makes a subinvitation (565 when none are left).
     */
    static JSONObject newInvitation(CloudState s, JSONObject user, String locUid, JSONObject sent) throws CloudServer.ApiError, JSONException {
        JSONObject location = memberLocation(s, user, locUid);
        JSONObject m = memberOf(s, locUid, user.getString("uid"));
        JSONObject invitation = new JSONObject();
        merge(invitation, sent, "uid", "status", "code", "user_src_id", "user_src_name", "user_src_email", "user_id", "is_subinvitation");
        int permission = m.getInt("permission_type");
        if (permission != 0 && permission != 1 && permission != 3) {
            JSONObject own = s.row("invitations", m.optString("invitation_uid", ""));
            if (own == null || !truth(own.opt("allows_subinvitations"))) throw err(512, "owner permission required");
            if (own.optInt("subinvitations_left") <= 0) throw err(565, "subinvitations limit reached");
            own.put("subinvitations_left", own.optInt("subinvitations_left") - 1);
            invitation.put("is_subinvitation", true);
            invitation.put("permission_type", 2);
        }
        if (truth(sent.opt("transfer_location")) && permission != 0) throw err(512, "owner permission required");
        // a location's plan may limit its invitations (location field "invitation_settings", set by the operator)
        JSONObject limits = location.optJSONObject("invitation_settings");
        if (limits != null && limits.has("invitations_allowed") && limits.optInt("invitations_allowed") == 0) throw err(643, "invitations not allowed");
        if (limits != null && limits.has("invitations_left")) {
            if (limits.optInt("invitations_left") <= 0) throw err(642, "invitations limit reached");
            limits.put("invitations_left", limits.optInt("invitations_left") - 1);
        }
        JSONArray rooms = sent.optJSONArray("room_uids");
        if (rooms == null && sent.has("uid") && sent.optInt("type") == 2) rooms = new JSONArray().put(sent.getString("uid"));
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject room = s.row("rooms", rooms.getString(i));
            if (room == null || !locUid.equals(room.optString("loc_uid"))) throw err(202, "room does not exist");
        }
        if (sent.has("uid") && sent.optInt("type") == 2) {
            invitation.put("object_uid", sent.getString("uid"));
            invitation.put("room_uids", rooms);
        }
        invitation.put("loc_uid", locUid);
        invitation.put("location_name", location.optString("name"));
        invitation.put("status", 1);
        invitation.put("user_src_id", user.getString("uid"));
        invitation.put("user_src_name", user.optString("name"));
        invitation.put("user_src_email", user.getString("email"));
        invitation.put("code", CloudServer.newCode());
        if (invitation.optString("user_email", "").isEmpty()) invitation.remove("user_email");
        invitation.put("url", "/invitation/" + invitation.getString("code"));
        if (!invitation.has("permission_type")) invitation.put("permission_type", 2);
        return insert(s, "invitations", "uid", invitation);
    }

    /** Makes the invited user a member of the invitation's location (owner when it transfers the location). */
    static JSONObject accept(CloudState s, JSONObject user, JSONObject invitation) throws CloudServer.ApiError, JSONException {
        String invited = invitation.optString("user_email", "");
        if (!invited.isEmpty() && !invited.equalsIgnoreCase(user.getString("email"))) throw err(207, "invitation does not exist");
        if (invitation.optInt("status") != 1) throw err(207, "invitation is not pending");
        JSONObject location = need(s.row("locations", invitation.getString("loc_uid")), 201, "location does not exist");
        if (truth(invitation.opt("transfer_location"))) {
            // the location passes to the invited user: the sender becomes admin
            JSONObject old = memberOf(s, location.getString("loc_uid"), invitation.optString("user_src_id"));
            if (old != null) old.put("permission_type", 1);
            member(s, location.getString("loc_uid"), user.getString("uid"), 0);
        } else {
            JSONObject m = member(s, location.getString("loc_uid"), user.getString("uid"), invitation.optInt("permission_type", 2));
            m.put("invitation_uid", invitation.getString("uid"));
        }
        invitation.put("status", 3);
        invitation.put("enabled", true);
        invitation.put("user_id", user.getString("uid"));
        invitation.put("user_name", user.optString("name"));
        invitation.put("user_email", user.getString("email"));
        return location;
    }

    /** An invitation the caller may change: sent by them, in a location they manage, or sent to them. */
    static JSONObject ownInvitation(CloudState s, JSONObject user, String uid) throws CloudServer.ApiError, JSONException {
        JSONObject invitation = need(uid == null ? null : s.row("invitations", uid), 207, "invitation does not exist");
        if (user.getString("uid").equals(invitation.optString("user_src_id"))) return invitation;
        if (user.getString("email").equalsIgnoreCase(invitation.optString("user_email"))) return invitation;
        JSONObject m = memberOf(s, invitation.getString("loc_uid"), user.getString("uid"));
        if (m != null && (m.getInt("permission_type") == 0 || m.getInt("permission_type") == 1)) return invitation;
        throw err(207, "invitation does not exist");
    }

    /** Takes away the access an accepted invitation gave. */
    static void revoke(CloudState s, JSONObject invitation) throws JSONException {
        if (!invitation.has("user_id")) return;
        JSONObject m = memberOf(s, invitation.getString("loc_uid"), invitation.getString("user_id"));
        if (m != null && invitation.getString("uid").equals(m.optString("invitation_uid"))) {
            s.table("members").remove(m.getString("loc_uid") + "/" + m.getString("user_uid"));
        }
    }

    static JSONObject byCode(CloudState s, String code) {
        for (JSONObject i : s.table("invitations").values()) {
            if (code.equals(i.optString("code"))) return i;
        }
        return null;
    }

    static void associate(JSONObject card, JSONObject group) throws JSONException {
        card.put("invitation_group_uid", group.getString("uid"));
        card.put("invitation_group_name", group.optString("name"));
        card.put("loc_uid", group.getString("loc_uid"));
    }

    /** A group as UserInvitation.fromJson reads it: its settings, its invitations and its cards. */
    static JSONObject groupFor(CloudState s, JSONObject group) throws JSONException {
        JSONObject json = copy(group);
        json.put("invitations", array(s.rows("invitations", "invitation_group_uid", group.getString("uid"))));
        List<JSONObject> cards = s.rows("cards", "invitation_group_uid", group.getString("uid"));
        int used = 0;
        for (JSONObject c : cards) if (c.has("user_email")) used++;
        JSONObject pack = new JSONObject();
        pack.put("uid", group.getString("uid"));
        pack.put("name", group.optString("name"));
        pack.put("number_of_cards", cards.size());
        pack.put("number_of_cards_used", used);
        json.put("card_packs", new JSONArray().put(pack));
        return json;
    }
}
