/*
 * Wraps the invitation HTTP API in blocking calls and turns each reply into model objects or typed
 * exceptions. Each instance method builds a Volley request against the api_url resource and hands
 * it to MainApplication.instance.enqueue. It then waits on a one-element Pair array that the
 * request's success handler or error listener fills with a status code and a payload. The static
 * parse and check methods map that code: 200 yields a result, known server codes throw one of the
 * nested exceptions, and anything else becomes UnknownErrorException, usually carrying the body's
 * error_info text. One shared manager is handed out by getInstance.
 */
package com.sylemex.sentiolibrary.managers;

import account.PairResponseListener;

import android.content.Context;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import api.StringRequest;

import util.HeaderUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import database.MainApplication;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.JsonArrayRequest;

import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;
import app.callback.DeviceResponseHandler;
import app.callback.LinkResponseHandler;
import app.callback.ResponseHandler;

import app.data.JsonModel;

import app.requests.InvitationGetRequest;
import app.requests.InvitationListFetchRequest;
import app.requests.InvitationListPendingErrorListener;
import app.requests.InvitationListErrorListener;
import app.requests.InvitationListPageErrorListener;
import app.requests.InvitationListPendingRequest;
import app.requests.InvitationRequestPostRequest;
import app.requests.InvitationRequestErrorListener;
import app.requests.CardInvitationResponse;
import app.requests.JsonResponseModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationManager {

    /**
     * Catch-all failure, built with a server message, with a wrapped cause, or with nothing when
     * neither is available.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {}
        public UnknownErrorException(String detailMessage) {super(detailMessage);}
        public UnknownErrorException(Exception e) {super(e);}
    }
    /**
     * These exceptions carry no message, so the type itself is all a caller learns about the
     * status code that raised it.
     */
    public static class UserAlreadyHasAnInvitationException extends Exception {}
    public static class CardAlreadyUsedException extends Exception {}
    public static class IncompatibleInvitationCardInGroup extends Exception {}
    public static class CardNotConfiguredException extends Exception {}
    public static class OwnerPermissionRequiredException extends Exception {}
    public static class LocationNotExistsException extends Exception {}
    public static class RoomNotExistsException extends Exception {}
    public static class SubinvitationsLimitReachedException extends Exception {}
    public static class InvitationsLimitReachedException extends Exception {}
    public static class InvitationsNotAllowedException extends Exception {}
    public static class InvitationNotExistsException extends Exception {}

    /**
     * Turns an accept result into a Location. On 200 the uid and name are copied from the
     * invitation, not from the reply, and the permission is either the invitation's own or
     * NO_ACCESS. Any other code throws.
     */
    public static Location parseLocation(Invitation invitation, Pair actionResult) throws UnknownErrorException, JSONException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        if (code == 200) {
            final Location location           = new Location();
            location.uid                      = invitation.locUid;
            location.name                     = invitation.locationName;

            location.userSettings              = new Location.UserSettings();
            // Time-limited invitations grant no access until their begin date has passed
            boolean hasAccess = true;
            // The begin check runs only when an end is set and periodType is not 1. Otherwise the
            // invitation's permission is used whatever begin says.
            if ((invitation.end != null) && (invitation.periodType != 1)) {
                // begin is read as UTC in the yyyy-MM-dd HH:mm:ss form. A new SimpleDateFormat is
                // made on each call because that class is not thread-safe to share.
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("utc"));
                try {
                    final Calendar begin = Calendar.getInstance();
                    final Date date = format.parse(invitation.begin);
                    Objects.requireNonNull(date);
                    begin.setTime(date);
                    // compareTo >= 0 means begin is now or later. A begin one hour ahead gives
                    // NO_ACCESS, while a begin one hour ago keeps the invitation's permission.
                    if (begin.compareTo(Calendar.getInstance()) >= 0) {
                        hasAccess = false;
                    }
                }
                catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable begin is treated as not yet started, so the location is still
                    // returned, but with NO_ACCESS.
                    hasAccess = false;
                }
            }
            location.userSettings.permissionType = (hasAccess ? invitation.permission : Location.UserSettings.PermissionType.NO_ACCESS);
            return location;
        }
        else {
            // Only an NetworkResponse body is read for "error_info". Any other extension gives
            // an empty message. A body that is not JSON, or has no such key, throws JSONException
            // in place of UnknownErrorException.
            final String errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            throw new UnknownErrorException(errorInfo);
        }
    }

    /**
     * Same code mapping as parseRequestResult, but it returns nothing on 200. Codes 201, 202, 512,
     * 565, 642 and 643 each raise their own exception.
     */
    public static void checkStatus(Pair actionResult) throws OwnerPermissionRequiredException,
            LocationNotExistsException, RoomNotExistsException, SubinvitationsLimitReachedException, InvitationsLimitReachedException, InvitationsNotAllowedException,
            UnknownErrorException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            return;
        }
        case 201: {
            throw (new LocationNotExistsException());
        }
        case 202: {
            throw (new RoomNotExistsException());
        }
        case 512: {
            throw (new OwnerPermissionRequiredException());
        }
        case 565: {
            throw (new SubinvitationsLimitReachedException());
        }
        case 642: {
            throw (new InvitationsLimitReachedException());
        }
        case 643: {
            throw (new InvitationsNotAllowedException());
        }
        default: {
            String errorInfo = "";
            try {
                // A body that is not JSON or lacks error_info is swallowed here and leaves an
                // empty message. A non-NetworkResponse extension also gives an empty message.
                errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            }
            catch (JSONException e) {e.printStackTrace();}
            throw new UnknownErrorException(errorInfo);
        }}
    }

    /**
     * Used by cancel: any code but 200 is an UnknownErrorException. A NetworkResponse body that is
     * not JSON, or has no error_info, surfaces as JSONException instead.
     */
    public static void checkSuccess(Pair actionResult) throws JSONException, UnknownErrorException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        if (code != 200) {
            final String errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            throw new UnknownErrorException(errorInfo);
        }
    }

    /**
     * On 200 the raw payload is wrapped in a CardInvitationResponse. Codes 530 and 591 to 593
     * raise their own exceptions, and other codes give UnknownErrorException with the error_info
     * text.
     */
    public static CardInvitationResponse parseCardResponse(Pair actionResult) throws JSONException, UserAlreadyHasAnInvitationException,
            CardAlreadyUsedException, IncompatibleInvitationCardInGroup, CardNotConfiguredException, UnknownErrorException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            return new CardInvitationResponse(extension);
        }
        case 530: {
            throw (new UserAlreadyHasAnInvitationException());
        }
        case 591: {
            throw (new CardAlreadyUsedException());
        }
        case 592: {
            throw (new IncompatibleInvitationCardInGroup());
        }
        case 593: {
            throw (new CardNotConfiguredException());
        }
        default: {
            final String errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            throw new UnknownErrorException(errorInfo);
        }}
    }

    /**
     * Here the default branch puts the whole body text in the message rather than its error_info,
     * and gives no message when there is no body.
     */
    public static JsonResponseModel parseInvitationResponse(Pair actionResult) throws UnknownErrorException, InvitationNotExistsException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            return new JsonResponseModel(extension);
        }
        case 207: {
            throw (new InvitationNotExistsException());
        }
        default: {
            if ((extension instanceof NetworkResponse) && (((NetworkResponse) extension).data != null)) {
                throw (new UnknownErrorException(new String(((NetworkResponse) extension).data)));
            }
            throw (new UnknownErrorException());
        }}
    }

    /**
     * On 200 the payload must be a JSONArray, and each element becomes an Invitation through
     * fromJson, so an empty array gives an empty list.
     */
    public static ArrayList<Invitation> parseInvitationList(Pair actionResult) throws JSONException, UnknownErrorException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            final ArrayList<Invitation> invitations = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) extension).length(); ++i) {
                final Invitation invitation = new Invitation();
                invitation.fromJson(((JSONArray) extension).getJSONObject(i));
                invitations.add(invitation);
            }
            return invitations;
        }
        default: {
            if ((extension instanceof NetworkResponse) && (((NetworkResponse) extension).data != null)) {
                throw (new UnknownErrorException(new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info")));
            }
            // With no NetworkResponse body, such as the Pair(-1, null) stored after an interrupt,
            // the caller gets null instead of an exception.
            return null;
        }}
    }

    /**
     * On 200 the payload is a JSON string such as {"next":20,"invitations":[{...},{...}]}, which
     * yields Pair(20, list of two Invitations). A malformed string becomes UnknownErrorException
     * with the JSONException as its cause.
     */
    public static Pair parsePagedList(Pair actionResult) throws UnknownErrorException, LocationNotExistsException {
        final int code = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            try {
                final JSONObject object = new JSONObject((String) extension);
                final int next = object.getInt("next");
                final JSONArray jsonArray = object.getJSONArray("invitations");
                final ArrayList<Invitation> invitations = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final Invitation invitation = new Invitation();
                    invitation.fromJson(jsonArray.getJSONObject(i));
                    invitations.add(invitation);
                }
                return new Pair<>(next, invitations);
            }
            catch (JSONException e) {
                throw (new UnknownErrorException(e));
            }
        }
        case 201: {
            throw (new LocationNotExistsException());
        }
        default: {
            if ((extension instanceof NetworkResponse) && (((NetworkResponse) extension).data != null)) {
                throw (new UnknownErrorException(new String(((NetworkResponse) extension).data)));
            }
            throw (new UnknownErrorException());
        }}
    }

    /**
     * Same mapping as parseInvitationList, used for the pending list: a 200 JSONArray becomes
     * Invitations, and a non-200 result without a NetworkResponse body returns null.
     */
    public static ArrayList<Invitation> parsePendingList(Pair actionResult) throws JSONException, UnknownErrorException {
        final int code = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            final ArrayList<Invitation> invitations = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) extension).length(); ++i) {
                final Invitation invitation = new Invitation();
                invitation.fromJson(((JSONArray) extension).getJSONObject(i));
                invitations.add(invitation);
            }
            return invitations;
        }
        default: {
            if ((extension instanceof NetworkResponse) && (((NetworkResponse) extension).data != null)) {
                throw (new UnknownErrorException(new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info")));
            }
            return null;
        }}
    }

    /**
     * Result mapping for request: 200 wraps the payload in a JsonResponseModel, and the same six
     * codes as checkStatus raise their exceptions. Anything else gives UnknownErrorException with
     * error_info, or with an empty message when the body can't be read.
     */
    public static JsonResponseModel parseRequestResult(Pair actionResult) throws OwnerPermissionRequiredException, UnknownErrorException,
            LocationNotExistsException, RoomNotExistsException, SubinvitationsLimitReachedException, InvitationsLimitReachedException, InvitationsNotAllowedException {
        final int code         = (int) actionResult.first;
        final Object extension = actionResult.second;
        switch (code) {
        case 200: {
            return new JsonResponseModel(extension);
        }
        case 201: {
            throw (new LocationNotExistsException());
        }
        case 202: {
            throw (new RoomNotExistsException());
        }
        case 512: {
            throw (new OwnerPermissionRequiredException());
        }
        case 565: {
            throw (new SubinvitationsLimitReachedException());
        }
        case 642: {
            throw (new InvitationsLimitReachedException());
        }
        case 643: {
            throw (new InvitationsNotAllowedException());
        }
        default: {
            String errorInfo = "";
            try {
                errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            }
            catch (JSONException e) {e.printStackTrace();}
            throw new UnknownErrorException(errorInfo);
        }}
    }

    /**
     * Result mapping for validate: 200 expects a JSONObject payload and fills a new Invitation
     * from it, while 207 and 530 raise their own exceptions.
     */
    public static Invitation parseInvitation(Pair actionResponse) throws UnknownErrorException, JSONException, UserAlreadyHasAnInvitationException,
            InvitationNotExistsException {
        final int code         = (int) actionResponse.first;
        final Object extension = actionResponse.second;
        switch (code) {
        case 200: {
            final Invitation invitation = new Invitation();
            invitation.fromJson((JSONObject) extension);
            return invitation;
        }
        case 207: {
            throw (new InvitationNotExistsException());
        }
        case 530: {
            throw (new UserAlreadyHasAnInvitationException());
        }
        default: {
            final String errorInfo = ((extension instanceof NetworkResponse) ? new JSONObject(new String(((NetworkResponse) extension).data)).getString("error_info") : "");
            throw new UnknownErrorException(errorInfo);
        }}
    }

    /**
     * Sends the invitation uid as a POST form (method 1), blocks until the reply is in slot 0, and
     * converts it with parseLocation.
     */
    public final Location accept(final Invitation invitation, final String installationCode) throws JSONException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final StringRequest stringRequest = new StringRequest(1, StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/accept"),
                new LinkResponseHandler(actionResult, 7), new AcceptListener(appContext, actionResult)) {
            @Override
            public Map<String, String> getParams() {
                final HashMap<String, String> params = new HashMap<>();
                params.put("uid", invitation.uid);
                // installation_code is sent only when given; a null leaves the key out of the form
                // entirely.
                if (installationCode != null)
                    params.put("installation_code", installationCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                // The map starts empty and HeaderUtils.addBasicAuth fills the Authorization entry,
                // seeded with the Basic prefix. The same header setup is repeated in each
                // anonymous request of this class and in ValidateRequest.
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }
        };
        // The request is queued before the lock is taken. The while loop tests slot 0 under that
        // lock, so a reply that lands before wait is reached is still seen, and a spurious wake-up
        // just waits again.
        MainApplication.instance.enqueue(stringRequest);
        // The thread that runs the success handler or the error listener must not be this one, or
        // slot 0 is never filled and the call blocks forever.
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            // After an interrupt, slot 0 holds Pair(-1, null), which parseLocation turns into an
            // UnknownErrorException with an empty message.
            return parseLocation(invitation, actionResult[0]);
        }
    }

    /**
     * Posts the uid to the cancel endpoint and waits. The call returns normally only on a 200,
     * checked through checkSuccess.
     */
    public final void cancel(final String uid) throws JSONException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final StringRequest stringRequest = new StringRequest(1, StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/cancel"),
                new DeviceResponseHandler(actionResult, 6), new CancelListener(appContext, actionResult)) {
            @Override
            public Map<String, String> getParams() {
                final HashMap<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            checkSuccess(actionResult[0]);
        }
    }

    /**
     * Posts the uid for deletion and waits. 200 returns, 207 raises InvitationNotExistsException,
     * and other codes throw with the raw body text as the message.
     */
    public final void delete(final String uid) throws InvitationNotExistsException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final StringRequest stringRequest = new StringRequest(1, StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/delete"),
                new CardResponseHandler(actionResult, 7), new DeleteListener(appContext, actionResult)) {
            @Override
            public Map<String, String> getParams() {
                final HashMap<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace();}
            switch ((int) actionResult[0].first) {
            case 200: {
                return;
            }
            case 207: {
                throw (new InvitationNotExistsException());
            }
            default: {
                if ((actionResult[0].second instanceof NetworkResponse) && (((NetworkResponse) actionResult[0].second).data != null)) {
                    throw (new UnknownErrorException(new String(((NetworkResponse) actionResult[0].second).data)));
                }
                throw (new UnknownErrorException());
            }}
        }
    }

    /**
     * Issues the pending-list request and waits. The result goes through parsePendingList, so a
     * failure without a response body returns null.
     */
    public final ArrayList<Invitation> listPending() throws JSONException, UnknownErrorException {
        final Pair[] pairs = new Pair[1];
        final String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/list/pending");
        final InvitationListPendingRequest jsonRequest = new InvitationListPendingRequest(this, url,
                new DeviceResponseHandler(pairs, 5), new InvitationListPendingErrorListener(appContext, pairs));
        MainApplication.instance.enqueue(jsonRequest);
        synchronized (pairs) {
            try {while (pairs[0] == null) pairs.wait();}
            catch (InterruptedException e) {e.printStackTrace(); pairs[0] = new Pair(-1, null);}
            return parsePendingList(pairs[0]);
        }
    }

    /**
     * Shared manager, created lazily by getInstance and guarded by LOCK only while it is being
     * created.
     */
    public static InvitationManager instance;
    public final Context appContext;

    public InvitationManager(Context appContext) {
        // Holding the application context means the shared instance does not keep a shorter-lived
        // Activity context alive.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * The first caller's context is the one used; later calls return the same instance and ignore
     * their argument.
     */
    public static InvitationManager getInstance(Context appContext) {
        synchronized (LOCK) {
            if (instance == null)
                instance = new InvitationManager(appContext);
        }
        return instance;
    }

    public static final Object LOCK = new Object();

    /**
     * Posts loc_uid and waits. A 200 payload is a JSON string decoded into one Invitation, and 201
     * raises LocationNotExistsException.
     */
    public final Invitation fetchSat(final String locUid) throws LocationNotExistsException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final StringRequest stringRequest = new StringRequest(1, StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/sat"),
                new ConfigResponseHandler(actionResult, 6), new SatListener(appContext, actionResult)) {
            @Override
            public Map<String, String> getParams() {
                final HashMap<String, String> params = new HashMap<>();
                params.put("loc_uid", locUid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {actionResult[0] = new Pair(-1, null);}
        }
        // Here the reply is read after leaving the lock. An interrupt is not logged, but it still
        // yields Pair(-1, null) and so an UnknownErrorException without a message.
        final int code         = (int) actionResult[0].first;
        final Object extension = actionResult[0].second;
        switch (code) {
        case 200: {
            try {
                // Any failure in decoding, including a payload that is not a String or not valid
                // JSON, is wrapped as UnknownErrorException.
                final JSONObject jsonObject = new JSONObject((String) extension);
                final Invitation invitation = new Invitation();
                invitation.fromJson(jsonObject);
                return invitation;
            }
            catch (Exception e) {
                throw new UnknownErrorException(e);
            }
        }
        case 201: {
            throw (new LocationNotExistsException());
        }
        default: {
            if ((extension instanceof NetworkResponse) && (((NetworkResponse) extension).data != null)) {
                throw (new UnknownErrorException(new String(((NetworkResponse) extension).data)));
            }
            throw (new UnknownErrorException());
        }}
    }

    /**
     * Fetches one page of a location's invitations, optionally narrowed by email and group, and
     * returns the Pair built by parsePagedList.
     */
    public final Pair listInvitations(String locationUid, int offset, String email, String groupUid) throws JSONException, UnknownErrorException, LocationNotExistsException {
        final Pair[] actionResult = new Pair[1];
        // The positional format fills in both names and values: locationUid L1 and offset 40 give
        // .../invitation/list?loc_uid=L1&offset=40. The %4$d slot formats offset as an integer.
        String jsonPath = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/list?%1$s=%2$s&%3$s=%4$d"),
                "loc_uid", locationUid, "offset", offset);
        // Each filter is appended only when non-null. With groupUid G2 as well, the query ends
        // &offset=40&group_uid=G2.
        if (email != null) {
            jsonPath = StringHelpers.builderOf(jsonPath).append(String.format("&%1$s=%2$s", "email", email)).toString();
        }
        if (groupUid != null) {
            jsonPath = StringHelpers.builderOf(jsonPath).append(String.format("&%1$s=%2$s", "group_uid", groupUid)).toString();
        }
        final InvitationGetRequest jsonRequest = new InvitationGetRequest(this, jsonPath, new PairResponseListener(actionResult, 6),
                new InvitationListPageErrorListener(appContext, actionResult));
        MainApplication.instance.enqueue(jsonRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            return parsePagedList(actionResult[0]);
        }
    }

    /**
     * The booleans go through %s, so superUser true and sat false give
     * ...&superuser=true&sat=false in the query.
     */
    public final ArrayList<Invitation> listInvitationsFiltered(String locUid, boolean superUser, boolean sat) throws JSONException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final InvitationListFetchRequest stringRequest = new InvitationListFetchRequest(this,
                String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
                        "/api/1.0/invitation/list?%1$s=%2$s&%3$s=%4$s&%5$s=%6$s"),
                        "loc_uid", locUid, "superuser", superUser, "sat", sat),
                new LinkResponseHandler(actionResult, 6),
                new InvitationListErrorListener(appContext, actionResult));
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException queryException) {
                queryException.printStackTrace(); actionResult[0] = new Pair(-1, null);
            }
            // parseInvitationList returns null, not an exception, when the call fails without a
            // response body.
            return parseInvitationList(actionResult[0]);
        }
    }

    /**
     * Serializes the invitation, adjusts the body for type 3, posts it and maps the reply with
     * parseRequestResult.
     */
    public final JsonResponseModel request(Invitation invitation) throws UnknownErrorException, SubinvitationsLimitReachedException,
            InvitationsLimitReachedException, RoomNotExistsException, InvitationsNotAllowedException, OwnerPermissionRequiredException,
            LocationNotExistsException {
        final Pair[] actionResult = new Pair[1];
        final JSONObject jsonObject = invitation.toJson();
        // Type 3 is sent with a single uid instead of the room list
        if (invitation.type == 3) {
            jsonObject.remove("room_uids");
            try {
                // When roomUids is present, its first entry is sent. An empty roomUids array
                // throws ArrayIndexOutOfBoundsException, which the catch below turns into
                // UnknownErrorException.
                if (invitation.roomUids != null)
                    jsonObject.put("uid", invitation.roomUids[0]);
                else
                    jsonObject.put("uid", invitation.objectUid);
            }
            catch (Exception e) {e.printStackTrace(); throw (new InvitationManager.UnknownErrorException(e.getMessage()));}
        }
        // The body must exist before it is sent (the shrinker's null check of the payload).
        java.util.Objects.requireNonNull(jsonObject);
        final String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/request");
        final InvitationRequestPostRequest stringRequest = new InvitationRequestPostRequest(new InvitationRequestErrorListener(appContext, actionResult),
                new CardResponseHandler(actionResult, 6), this, url, jsonObject);
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            return parseRequestResult(actionResult[0]);
        }
    }

    /**
     * GET (method 0) with no body. Volley's JsonArrayRequest delivers a JSONArray, which
     * parseInvitationList turns into Invitations.
     */
    public final ArrayList<Invitation> getSubinvitations(final String locUid) throws JSONException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final JsonArrayRequest stringRequest = new JsonArrayRequest(0,
                String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
                        "/api/1.0/invitation/subinvitations?%1$s=%2$s"), "loc_uid", locUid), null,
                new ResponseHandler(actionResult, 6), new SubinvitationListener(appContext, actionResult)) {
            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }};
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {
                e.printStackTrace(); actionResult[0] = new Pair(-1, null);
            }
            return parseInvitationList(actionResult[0]);
        }
    }

    /**
     * Posts the whole invitation as JSON and waits. 200 returns, 207 raises
     * InvitationNotExistsException, and anything else throws with the raw body text.
     */
    public final void update(final Invitation invitation) throws InvitationNotExistsException, UnknownErrorException {
        final Pair[] actionResult = new Pair[1];
        final StringRequest stringRequest = new StringRequest(1, StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/update"),
                new ResponseHandler(actionResult, 7), new UpdateListener(appContext, actionResult)) {
            @Override
            public byte[] getBody() {return invitation.toJson().toString().getBytes();}
            @Override
            public String getBodyContentType() {return "application/json";}
            @Override
            public Map<String, String> getHeaders() {
                final HashMap<String, String> headers = new HashMap<>();
                final StringBuilder authentication = new StringBuilder("Basic ");
                HeaderUtils.addBasicAuth(appContext, authentication, headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            switch ((int) actionResult[0].first) {
            case 200: {
                return;
            }
            case 207: {
                throw (new InvitationNotExistsException());
            }
            default: {
                if ((actionResult[0].second instanceof NetworkResponse) && (((NetworkResponse) actionResult[0].second).data != null)) {
                    throw (new UnknownErrorException(new String(((NetworkResponse) actionResult[0].second).data)));
                }
                throw (new UnknownErrorException());
            }}
        }
    }

    /**
     * Sends {"code": invitationCode} through ValidateRequest and maps the reply with
     * parseInvitation, so a 200 payload becomes the returned Invitation.
     */
    public final Invitation validate(final String invitationCode) throws JSONException, UnknownErrorException,
            InvitationNotExistsException, UserAlreadyHasAnInvitationException {
        final Pair[] actionResult = new Pair[1];
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", invitationCode);
        final String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/validate");
        final ValidateRequest stringRequest = new ValidateRequest(new ValidateListener(appContext, actionResult),
                new CardResponseHandler(actionResult, 6), this, url, jsonObject);
        MainApplication.instance.enqueue(stringRequest);
        synchronized (actionResult) {
            try {while (actionResult[0] == null) actionResult.wait();}
            catch (InterruptedException e) {e.printStackTrace(); actionResult[0] = new Pair(-1, null);}
            return parseInvitation(actionResult[0]);
        }
    }
}
