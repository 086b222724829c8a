package app.requests;

import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;

/**
 * POST request that updates a room's reservation configuration. Every field except roomUid is
 * optional, and a null field is left out of the request entirely, so the server sees no value for
 * it at all rather than a cleared one.
 */
public final class ReservationConfigurationUpdateRequest extends StringRequest {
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
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
    
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("room_uid", this.roomUid);
        final Integer limitMinutes = this.limitMinutes;
        if (limitMinutes != null) {
            final String s = "limit_minutes";
            // Integers are sent as decimal text. For example, 30 is sent as "30".
            final String value = String.valueOf((int)limitMinutes);
            hashMap.put(s, value);
        }
        final Integer blockMinutes = this.blockMinutes;
        if (blockMinutes != null) {
            final String s2 = "block_minutes";
            final String value2 = String.valueOf((int)blockMinutes);
            hashMap.put(s2, value2);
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
            final String s3 = "monday";
            // Day flags are sent as "true" or "false", unlike DeviceActiveRequest, which sends "1"
            // or "0". The server must accept this form for each weekday and for all_day.
            final String value3 = String.valueOf((boolean)monday);
            hashMap.put(s3, value3);
        }
        final Boolean tuesday = this.tuesday;
        if (tuesday != null) {
            final String s4 = "tuesday";
            final String value4 = String.valueOf((boolean)tuesday);
            hashMap.put(s4, value4);
        }
        final Boolean wednesday = this.wednesday;
        if (wednesday != null) {
            final String s5 = "wednesday";
            final String value5 = String.valueOf((boolean)wednesday);
            hashMap.put(s5, value5);
        }
        final Boolean thursday = this.thursday;
        if (thursday != null) {
            final String s6 = "thursday";
            final String value6 = String.valueOf((boolean)thursday);
            hashMap.put(s6, value6);
        }
        final Boolean friday = this.friday;
        if (friday != null) {
            final String s7 = "friday";
            final String value7 = String.valueOf((boolean)friday);
            hashMap.put(s7, value7);
        }
        final Boolean saturday = this.saturday;
        if (saturday != null) {
            final String s8 = "saturday";
            final String value8 = String.valueOf((boolean)saturday);
            hashMap.put(s8, value8);
        }
        final Boolean sunday = this.sunday;
        if (sunday != null) {
            final String s9 = "sunday";
            final String value9 = String.valueOf((boolean)sunday);
            hashMap.put(s9, value9);
        }
        final Boolean allDay = this.allDay;
        if (allDay != null) {
            final String s10 = "all_day";
            final String value10 = String.valueOf((boolean)allDay);
            hashMap.put(s10, value10);
        }
        final Integer numberOfUsers = this.numberOfUsers;
        if (numberOfUsers != null) {
            final String s11 = "number_of_users";
            // Zero and negative values are not null, so they are sent as they are, for example
            // "0".
            final String value11 = String.valueOf((int)numberOfUsers);
            hashMap.put(s11, value11);
        }
        return hashMap;
    }
}
