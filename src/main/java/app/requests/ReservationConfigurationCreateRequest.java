/*
 * Keeps a room's reservation settings in final fields and turns them into form fields on demand.
 * getHeaders builds a Basic Authorization header from the manager's application context. getParams
 * always puts room_uid and adds each other field only when it is non-null, so a caller leaves any
 * setting unsent by passing null.
 */
package app.requests;

import com.android.volley.Response;

import api.StringRequest;
import app.callback.ManagerResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * POST form request creating a room's reservation configuration. Every field except the room uid
 * is optional.
 */
public final class ReservationConfigurationCreateRequest extends StringRequest {
    public final ReservationConfigurationManager manager;
    public final String roomUid;
    /**
     * Sent as limit_minutes, and blockMinutes as block_minutes; a null value leaves its key out.
     */
    public final Integer limitMinutes;
    public final Integer blockMinutes;
    /**
     * begin and end are sent verbatim, and this class does not check their format.
     */
    public final String begin;
    public final String end;
    /**
     * Each weekday flag is sent as "true" or "false" under its lower-case day name. A null flag
     * omits the key, which differs from sending false.
     */
    public final Boolean monday;
    public final Boolean tuesday;
    public final Boolean wednesday;
    public final Boolean thursday;
    public final Boolean friday;
    public final Boolean saturday;
    public final Boolean sunday;
    /**
     * Sent as all_day, and numberOfUsers as number_of_users.
     */
    public final Boolean allDay;
    public final Integer numberOfUsers;

    /**
     * Arguments are stored as given, with no checks; a null roomUid still produces a room_uid
     * entry holding null.
     */
    public ReservationConfigurationCreateRequest(ReservationConfigurationManager reservationConfigurationManager, String url, Response.Listener handler, Response.ErrorListener errorListener, String roomUid, Integer limitMinutes, Integer blockMinutes, String begin, String end, Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday, Boolean allDay, Integer numberOfUsers) {
        super(Request.Method.POST, url, handler, errorListener);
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
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.manager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // room_uid is the only field added without a null check.
        hashMap.put("room_uid", this.roomUid);
        // Each optional field is read into a local and checked for null before it is put. For
        // example, limitMinutes = 30 with blockMinutes = null gives limit_minutes="30" and no
        // block_minutes key.
        Integer limitMinutes = this.limitMinutes;
        if (limitMinutes != null) {
            hashMap.put("limit_minutes", String.valueOf(limitMinutes));
        }
        Integer blockMinutes = this.blockMinutes;
        if (blockMinutes != null) {
            hashMap.put("block_minutes", String.valueOf(blockMinutes));
        }
        String begin = this.begin;
        if (begin != null) {
            hashMap.put("begin", begin);
        }
        String end = this.end;
        if (end != null) {
            hashMap.put("end", end);
        }
        Boolean monday = this.monday;
        // Boolean values become "true" or "false"; Boolean.TRUE for monday yields monday="true".
        if (monday != null) {
            hashMap.put("monday", String.valueOf(monday));
        }
        Boolean tuesday = this.tuesday;
        if (tuesday != null) {
            hashMap.put("tuesday", String.valueOf(tuesday));
        }
        Boolean wednesday = this.wednesday;
        if (wednesday != null) {
            hashMap.put("wednesday", String.valueOf(wednesday));
        }
        Boolean thursday = this.thursday;
        if (thursday != null) {
            hashMap.put("thursday", String.valueOf(thursday));
        }
        Boolean friday = this.friday;
        if (friday != null) {
            hashMap.put("friday", String.valueOf(friday));
        }
        Boolean saturday = this.saturday;
        if (saturday != null) {
            hashMap.put("saturday", String.valueOf(saturday));
        }
        Boolean sunday = this.sunday;
        if (sunday != null) {
            hashMap.put("sunday", String.valueOf(sunday));
        }
        Boolean allDay = this.allDay;
        if (allDay != null) {
            hashMap.put("all_day", String.valueOf(allDay));
        }
        Integer numberOfUsers = this.numberOfUsers;
        if (numberOfUsers != null) {
            hashMap.put("number_of_users", String.valueOf(numberOfUsers));
        }
        // With only roomUid set the map holds just room_uid; with every field set it holds 14
        // entries.
        return hashMap;
    }
}
