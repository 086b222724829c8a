/*
 * Turns the registration values fixed at construction into the form fields of a POST. getParams
 * builds a new map on each call from the final fields, and Volley reads it when it sends the
 * request.
 */
package app.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;

/**
 * POST registering a new account by e-mail (user/register/code). Sent before login, so it
 * carries no Authorization header. Null values are left out of the form.
 */
public final class UserRegisterRequest extends StringRequest {
    public final String email;
    public final String registrationId;
    public final String deviceId;
    public final String timeZone;
    public final String language;
    public final int codeType;
    public final String uid;

    public UserRegisterRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, String email, String registrationId, String deviceId, String timeZone, String language, int codeType, String uid) {
        super(Method.POST, url, listener, errorListener);
        this.email = email;
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.timeZone = timeZone;
        this.language = language;
        this.codeType = codeType;
        this.uid = uid;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // email, timezone and locale go into the map as given, with no null check, unlike
        // registration_id, device_id and uid, which are left out when null.
        params.put("email", this.email);
        if (this.registrationId != null) {
            params.put("registration_id", this.registrationId);
        }
        if (this.deviceId != null) {
            params.put("device_id", this.deviceId);
        }
        params.put("timezone", this.timeZone);
        params.put("locale", this.language);
        // The int is sent as its decimal text; for example, codeType 2 becomes "2".
        params.put("code_type", String.valueOf(this.codeType));
        if (this.uid != null) {
            params.put("uid", this.uid);
        }
        return params;
    }
}
