/*
 * Authenticated POST that sends a device's settings as a map of strings. The constructor copies
 * the caller's values and sets every field it does not take to null. getParams then adds a key
 * only for each non-null field, turning numbers and booleans into text, so a caller changes just
 * the settings it passes.
 */
package app.requests;

import com.android.volley.Response;

import api.StringRequest;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class DeviceUpdateFormRequest extends StringRequest {

    public final String uid;

    public final String roomUid;

    public final String desc;

    public final Integer timer;

    public final Integer txPower;

    public final Boolean notification;

    public final Boolean beacon;

    public final String installationNotes;

    public final Boolean remote;

    public final Integer accessType;

    public final Integer accessLevel;

    public final Integer accessEntryWalk;

    public final Integer accessExitWalk;

    public final Integer accessEntryVehicle;

    public final Integer accessExitVehicle;

    public final Boolean isBarrier;

    public final Integer extender;

    public final String wlanSsid;

    public final Boolean isIrEnabled;

    public final Boolean synchronizedNfcCards;

    public final DeviceManager manager;

    /**
     * Pass null for any setting to leave its key out of the request. uid is the one key sent
     * regardless.
     */
    public DeviceUpdateFormRequest (DeviceManager manager, String url, Response.Listener responseListener, Response.ErrorListener errorListener,
                              String uid, String desc, String installationNotes, Boolean remote, Integer accessLevel,
                              Integer accessEntryWalk, Integer accessExitWalk, Integer accessEntryVehicle, Integer accessExitVehicle,
                              Boolean isBarrier, String wlanSsid, Boolean synchronizedNfcCards) {
        super(Method.POST, url, responseListener, errorListener);
        this.manager = manager;
        this.uid = uid;
        // Settings with no constructor argument start as null here, so getParams omits their keys.
        this.roomUid = null;
        this.desc = desc;
        this.timer = null;
        this.txPower = null;
        this.notification = null;
        this.beacon = null;
        this.installationNotes = installationNotes;
        this.remote = remote;
        this.accessType = null;
        this.accessLevel = accessLevel;
        this.accessEntryWalk = accessEntryWalk;
        this.accessExitWalk = accessExitWalk;
        this.accessEntryVehicle = accessEntryVehicle;
        this.accessExitVehicle = accessExitVehicle;
        this.isBarrier = isBarrier;
        this.extender = null;
        this.wlanSsid = wlanSsid;
        this.isIrEnabled = null;
        this.synchronizedNfcCards = synchronizedNfcCards;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The Authorization entry comes from HeaderUtils with the manager's appContext. No other
        // header is added here.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(manager.appContext, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // Example: uid "d1", desc "Gate", accessLevel 2, remote false and the rest null gives
        // {uid=d1, desc=Gate, access_level=2, remote=false}. HashMap iteration order is not
        // defined.
        HashMap<String, String> params = new HashMap<>();
        // This key is added unconditionally, so a null uid becomes a null value in the map rather
        // than a missing key.
        params.put("uid", uid);

        if (roomUid != null) {
            params.put("room_uid", roomUid);
        }

        if (desc != null) {
            params.put("desc", desc);
        }

        if (timer != null) {
            // String.valueOf on an Integer gives its decimal text, so 15 becomes "15".
            params.put("timer", String.valueOf(timer));
        }

        if (txPower != null) {
            params.put("tx_power", String.valueOf(txPower));
        }

        if (notification != null) {
            // Booleans go out as the text "true" or "false".
            params.put("notification", String.valueOf(notification));
        }

        if (beacon != null) {
            params.put("beacon", String.valueOf(beacon));
        }

        if (installationNotes != null) {
            params.put("installation_notes", installationNotes);
        }

        if (remote != null) {
            params.put("remote", String.valueOf(remote));
        }

        if (accessType != null) {
            params.put("access_type", String.valueOf(accessType));
        }

        if (accessLevel != null) {
            params.put("access_level", String.valueOf(accessLevel));
        }

        if (accessEntryWalk != null) {
            params.put("access_entry_walk", String.valueOf(accessEntryWalk));
        }

        if (accessExitWalk != null) {
            params.put("access_exit_walk", String.valueOf(accessExitWalk));
        }

        if (accessEntryVehicle != null) {
            params.put("access_entry_vehicle", String.valueOf(accessEntryVehicle));
        }

        if (accessExitVehicle != null) {
            params.put("access_exit_vehicle", String.valueOf(accessExitVehicle));
        }

        if (isBarrier != null) {
            params.put("is_barrier", String.valueOf(isBarrier));
        }

        if (extender != null) {
            params.put("extender", String.valueOf(extender));
        }

        if (wlanSsid != null) {
            // Strings are put as given, with no trimming here, and an empty string is still sent.
            params.put("wlan_ssid", wlanSsid);
        }

        if (isIrEnabled != null) {
            params.put("is_ir_enabled", String.valueOf(isIrEnabled));
        }

        if (synchronizedNfcCards != null) {
            params.put("synchronized_nfc_cards", String.valueOf(synchronizedNfcCards));
        }

        // A new map is returned on each call, so changing it does not touch the request's fields.
        return params;
    }
}
