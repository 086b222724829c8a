package app.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;

/**
 * POST asking the server to e-mail a login access code (user/request/code). Sent before login, so
 * it carries no Authorization header; the form holds the e-mail and the phone's locale.
 */
public final class LoginCodeRequest extends StringRequest {
    public final String email;
    public final String locale;

    public LoginCodeRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, String email, String locale) {
        // A form POST whose body comes from getParams. The answer reaches the listener as text.
        super(Method.POST, url, listener, errorListener);
        this.email = email;
        this.locale = locale;
    }

    @Override
    public final Map<String, String> getParams() {
        // Both keys go in on every send, with no check on their values.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", this.email);
        params.put("locale", this.locale);
        return params;
    }
}
