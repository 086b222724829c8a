package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;

import app.callback.ManagerResponseHandler;
import app.data.Article;
import app.data.User;
import app.requests.LoginRefreshErrorListener;
import database.MainApplication;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's session against the cloud: log in with an e-mailed (or Google/Apple) code,
 * refresh the session once a day, update the profile, log out of this phone or of all phones, and
 * the parsers of the user's blocking calls (request code, register, featured banner).
 * Every call blocks the calling thread until Volley answers, so none may run on the main thread.
 */
public final class UserSessionManager extends UserManager {

    /**
     * Created once under lock in getInstance; the first context given is the one used.
     */
    public static UserSessionManager instance;

    /** Server error codes of the user calls. */
    public static final int ERROR_INVALID_API_KEY = 102;
    public static final int ERROR_USER_NOT_EXISTS = 205;
    public static final int ERROR_EMAIL_ALREADY_EXISTS = 501;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserSessionManager(Context context) {
        super(context);
    }

    @NonNull
    public static UserSessionManager getInstance(@NonNull Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new UserSessionManager(context);
        }
        return instance;
    }

    //region Parsers

    /** The "error_info" text of a failed call, empty when the body has none. */
    static String errorInfo(Object resultData) {
        // Empty when no response reached the app, the body is missing, or the body is not a JSON
        // object.
        if (resultData instanceof NetworkResponse && ((NetworkResponse) resultData).data != null) {
            try {
                return new JSONObject(new String(((NetworkResponse) resultData).data)).optString("error_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /** Result of user/request/code: returns on 200, 205 is an unknown e-mail. */
    public static void checkResponse(Pair<Integer, Object> result)
            throws UserNotExistsException, UnknownErrorException {
        // result.first is unboxed; send always fills the slot, with -1 after an interrupted wait.
        switch (result.first) {
            case HttpURLConnection.HTTP_OK:
                return;
            case ERROR_USER_NOT_EXISTS:
                throw new UserNotExistsException();
            default:
                throw new UnknownErrorException(errorInfo(result.second));
        }
    }

    /** Result of user/register/code: returns on 200, 501 is an e-mail that already has an account. */
    public static void checkEmailResponse(Pair<Integer, Object> result)
            throws EmailAlreadyExistsException, UnknownErrorException {
        switch (result.first) {
            case HttpURLConnection.HTTP_OK:
                return;
            case ERROR_EMAIL_ALREADY_EXISTS:
                throw new EmailAlreadyExistsException();
            default:
                throw new UnknownErrorException(errorInfo(result.second));
        }
    }

    /**
     * Result of promotions/featured_banner: the banner, or null when the server has none to show
     * (empty body). An interrupted wait leaves no result and counts as a failure.
     */
    public static Article parseSettings(Pair<Integer, Object> result) throws UnknownErrorException {
        if (result == null)
            throw new UnknownErrorException("");
        if (result.first != HttpURLConnection.HTTP_OK)
            throw new UnknownErrorException(errorInfo(result.second));
        // The banner answer is text, so result.second must be a String here.
        String body = (String) result.second;
        // A "{}" or literal "null" body means no banner, the same as an empty one.
        if (body == null || body.trim().isEmpty() || body.trim().equals("{}") || body.trim().equals("null"))
            return null;
        try {
            return Article.fromJson(new JSONObject(body));
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
    }

    /** A user answer (login, refresh, profile) into the given user; 205 is an unknown user. */
    static User parseUser(Pair<Integer, Object> result, User user)
            throws UserNotExistsException, InvalidApiKeyException, UnknownErrorException {
        switch (result.first) {
            case HttpURLConnection.HTTP_OK:
                // A 200 whose body is not a user object is refused before anything in user
                // changes.
                if (!(result.second instanceof JSONObject))
                    throw new UnknownErrorException("Cannot parse user");
                JSONObject json = (JSONObject) result.second;
                // Without the uid column the object is not taken as a user, and user stays
                // untouched.
                if (!json.has(User.COLUMN_USER_UID))
                    throw new UnknownErrorException("Cannot parse user");
                // Fills the caller's object in place; the refresh and profile calls return that
                // same object.
                user.parseJson(json);
                return user;
            case ERROR_INVALID_API_KEY:
                throw new InvalidApiKeyException();
            case ERROR_USER_NOT_EXISTS:
                throw new UserNotExistsException();
            default:
                throw new UnknownErrorException(errorInfo(result.second));
        }
    }

    //endregion

    //region Calls

    /**
     * Logs in with the code of the given login type (0: code e-mailed by user/request/code; the
     * others: the token of the external sign-in) and registers this phone for pushes. The answer is
     * the user with its API key; 205 means there is no account for the e-mail yet.
     */
    public final User loginWithCode(String email, String loginType, String code, String invitationCode,
                                    String registrationId, String androidId, String appVersion,
                                    String timezone, String locale)
            throws UserNotExistsException, UnknownErrorException {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("login_type", loginType);
            body.put("code", code);
            // Only a given invitation code is sent. Android's JSONObject.put removes a key whose
            // value is null, so other null arguments are left out of the body as well.
            if (invitationCode != null)
                body.put("invitation_code", invitationCode);
            body.put("registration_id", registrationId);
            body.put("android_id", androidId);
            body.put("app_version", appVersion);
            body.put("timezone", timezone);
            body.put("locale", locale);
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
        Pair<Integer, Object>[] results = new Pair[1];
        String url = appContext.getString(R.string.api_url) + "/api/1.0/user/login/code";
        // No API key is passed, so the header falls back to the stored user's key, if there is
        // one.
        send(new SessionRequest(Request.Method.POST, url, body, null, results, new SessionErrorListener(appContext, "LOGIN", results)), results);
        try {
            return parseUser(results[0], new User());
        } catch (InvalidApiKeyException e) {
            throw new UnknownErrorException(e.getClass().getSimpleName());
        }
    }

    /**
     * Renews the session of the stored user (done once a day by the periodic job) with this phone's
     * current push id, app version, time zone and locale. 102 means the API key is no longer valid.
     */
    public final User refreshSession(User user) throws UnknownErrorException, InvalidApiKeyException {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.uid);
            body.put("registration_id", com.sylemex.zalnovel.ZalnovelFCMService.getRegistrationId(appContext));
            body.put("android_id", android.provider.Settings.Secure.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
            // The app version text is fixed here, not read from the installed package.
            body.put("app_version", String.format("%s (%d)", "5.2.2", 52201));
            body.put("timezone", java.util.TimeZone.getDefault().getID());
            body.put("locale", java.util.Locale.getDefault().toString());
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
        Pair<Integer, Object>[] results = new Pair[1];
        String url = appContext.getString(R.string.api_url) + "/api/1.0/user/login/refresh";
        LoginRefreshErrorListener errorListener = new LoginRefreshErrorListener(appContext, results);
        // Only the listener's onErrorResponse is handed to Volley.
        send(new SessionRequest(Request.Method.POST, url, body, user.apikey, results, errorListener::onErrorResponse), results);
        try {
            // Fills user itself, so refreshed and user are the same object.
            User refreshed = parseUser(results[0], user);
            // lastLogin moves to now, in milliseconds, only after a successful refresh.
            refreshed.lastLogin = new java.util.Date().getTime();
            return refreshed;
        } catch (UserNotExistsException e) {
            // An unknown user on refresh is reported as an invalid key, so callers handle both
            // cases the same way.
            throw new InvalidApiKeyException();
        }
    }

    /**
     * Sends the user's profile (name, last name, phone, PIN settings, clock-in data...) to
     * user/profile and returns the user as the server stored it.
     */
    public final User updateProfile(User user) throws UnknownErrorException {
        JSONObject body = user.toJson();
        // The key travels only in the Authorization header, never in the body.
        body.remove(User.COLUMN_USER_APIKEY);
        Pair<Integer, Object>[] results = new Pair[1];
        String url = appContext.getString(R.string.api_url) + "/api/1.0/user/profile";
        send(new SessionRequest(Request.Method.POST, url, body, user.apikey, results, new SessionErrorListener(appContext, "UPDATE_PROFILE", results)), results);
        try {
            return parseUser(results[0], user);
        } catch (UserNotExistsException | InvalidApiKeyException e) {
            throw new UnknownErrorException(e.getClass().getSimpleName());
        }
    }

    /**
     * Ends the session on the server: this phone only, or every phone of the user when all is set.
     * Local data is removed by the caller.
     */
    public final void logout(boolean all) throws JSONException, UnknownErrorException {
        JSONObject body = new JSONObject();
        body.put("all", all);
        Pair<Integer, Object>[] results = new Pair[1];
        String url = appContext.getString(R.string.api_url) + "/api/1.0/user/logout";
        send(new SessionRequest(Request.Method.POST, url, body, null, results, new SessionErrorListener(appContext, "LOGOUT", results)), results);
        // Only the status is checked; the logout answer body is not read.
        if (results[0].first != HttpURLConnection.HTTP_OK)
            throw new UnknownErrorException(errorInfo(results[0].second));
    }

    //endregion

    /** Queues the request and waits for its listener to fill results[0]. */
    private void send(Request<?> request, Pair<Integer, Object>[] results) {
        // Queued while holding the monitor: SessionErrorListener must take it to notify, so it
        // cannot notify before wait releases it. The loop waits again after a wakeup that left no
        // answer.
        synchronized (results) {
            MainApplication.instance.enqueue(request);
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // -1 matches no status case, so the parsers report it as UnknownErrorException.
                results[0] = new Pair<>(-1, null);
            }
        }
    }

    /**
     * POST with a JSON body; the JSON answer goes to results through the session branch of
     * ManagerResponseHandler. Authorized with the given API key, else the stored user's (none for
     * the login itself).
     */
    private final class SessionRequest extends JsonObjectRequest {
        private final String apiKey;

        SessionRequest(int method, String url, JSONObject body, String apiKey, Pair<Integer, Object>[] results,
                       Response.ErrorListener errorListener) {
            super(method, url, body, new ManagerResponseHandler(results, 13)::onResponse, errorListener);
            this.apiKey = apiKey;
        }

        @Override
        public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            // An explicit key wins; otherwise the stored user's key is used; with neither, no
            // Authorization header is sent.
            String key = apiKey != null ? apiKey : User.getApiKey(appContext);
            if (key != null)
                headers.put("Authorization", "Basic " + key);
            return headers;
        }
    }

    /** Hands a failed session call to the waiting thread as (error code, response). */
    private static final class SessionErrorListener extends api.ApiRequest {
        private final Pair<Integer, Object>[] results;

        SessionErrorListener(Context context, String tag, Pair<Integer, Object>[] results) {
            super(context, tag);
            this.results = results;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base handling runs first, then the waiting thread is woken.
            super.onErrorResponse(error);
            synchronized (results) {
                // networkResponse is null when no response arrived; errorInfo then gives "".
                results[0] = new Pair<>(getStatusCode(error), error.networkResponse);
                results.notify();
            }
        }
    }
}
