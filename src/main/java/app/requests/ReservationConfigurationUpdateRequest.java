/*
 * Posts a room's reservation settings: a room uid, optional minute limits, begin and end strings,
 * one flag per weekday, an all-day flag and a user count. All settings except the room uid are
 * nullable wrappers, and getParams sends only those that are set, so unset values are left out of
 * the request. Authorization comes from the reservation configuration manager's application
 * context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;

public final class ReservationConfigurationUpdateRequest extends StringRequest {
    /**
     * Wrapper types let null mean "not sent", which getParams checks field by field.
     */
    public final Boolean allDay;
    public final String begin;
    public final Integer blockMinutes;
    public final String end;
    public final Boolean friday;
    public final Integer limitMinutes;
    public final ReservationConfigurationManager manager;
    public final Boolean monday;
    public final Integer numberOfUsers;
    public final String roomUid;
    public final Boolean saturday;
    public final Boolean sunday;
    public final Boolean thursday;
    public final Boolean tuesday;
    public final Boolean wednesday;

    /**
     * Every argument is stored unchanged and none is checked. The weekday flags follow begin and
     * end in order from Monday to Sunday, then come allDay and numberOfUsers.
     */
    public ReservationConfigurationUpdateRequest(ReservationConfigurationManager reservationConfigurationManager, String url, ResponseHandler responseHandler, ReservationConfigurationUpdateErrorListener errorListener, String roomUid, Integer limitMinutes, Integer blockMinutes, String begin, String end, Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday, Boolean allDay, Integer numberOfUsers) {
        super(Method.POST, url, responseHandler, errorListener);
        this.manager = reservationConfigurationManager;
        this.roomUid = roomUid;
        this.limitMinutes = limitMinutes;
        this.blockMinutes = blockMinutes;
        this.begin = begin;
        this.end = end;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.allDay = allDay;
        this.numberOfUsers = numberOfUsers;
    }
    
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // HeaderUtils writes the Authorization header, built on a Basic prefix, into a map made
        // for this call.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
    
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // room_uid is put on every call, even when null, unlike every other field, which is
        // skipped when null.
        hashMap.put("room_uid", this.roomUid);
        // Each optional field is read into a local once, then sent only when it is non-null.
        final Integer limitMinutes = this.limitMinutes;
        if (limitMinutes != null) {
            // Integers go as decimal text, so 90 becomes "90".
            hashMap.put("limit_minutes", String.valueOf((int)limitMinutes));
        }
        final Integer blockMinutes = this.blockMinutes;
        if (blockMinutes != null) {
            hashMap.put("block_minutes", String.valueOf((int)blockMinutes));
        }
        final String begin = this.begin;
        if (begin != null) {
            hashMap.put("begin", begin);
        }
        final String end = this.end;
        if (end != null) {
            hashMap.put("end", end);
        }
        final Boolean monday = this.monday;
        if (monday != null) {
            // Booleans go as "true" or "false", so monday set to TRUE gives monday=true.
            hashMap.put("monday", String.valueOf((boolean)monday));
        }
        final Boolean tuesday = this.tuesday;
        if (tuesday != null) {
            hashMap.put("tuesday", String.valueOf((boolean)tuesday));
        }
        final Boolean wednesday = this.wednesday;
        if (wednesday != null) {
            hashMap.put("wednesday", String.valueOf((boolean)wednesday));
        }
        final Boolean thursday = this.thursday;
        if (thursday != null) {
            hashMap.put("thursday", String.valueOf((boolean)thursday));
        }
        final Boolean friday = this.friday;
        if (friday != null) {
            hashMap.put("friday", String.valueOf((boolean)friday));
        }
        final Boolean saturday = this.saturday;
        if (saturday != null) {
            hashMap.put("saturday", String.valueOf((boolean)saturday));
        }
        final Boolean sunday = this.sunday;
        if (sunday != null) {
            hashMap.put("sunday", String.valueOf((boolean)sunday));
        }
        final Boolean allDay = this.allDay;
        if (allDay != null) {
            // all_day is sent independently of begin and end, so all three can appear in the same
            // request.
            hashMap.put("all_day", String.valueOf((boolean)allDay));
        }
        final Integer numberOfUsers = this.numberOfUsers;
        if (numberOfUsers != null) {
            hashMap.put("number_of_users", String.valueOf((int)numberOfUsers));
        }
        // For example, roomUid "r1" with limitMinutes 60 and the rest null gives exactly
        // room_uid="r1" and limit_minutes="60".
        return hashMap;
    }
}
