/*
 * Turns a response pair of an integer status code and a payload into either a result or a typed
 * exception for invitation-link requests. parseLinkResponse wraps the payload in ObjectBackedModel
 * on status 200, while checkLinkResponse simply returns on 200. Other known codes map to dedicated
 * exceptions. Any remaining code raises UnknownErrorException, carrying the server's "error_info"
 * text when the payload is a Volley NetworkResponse with a JSON body. One shared instance holding
 * the application context is created lazily by getInstance.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.NetworkResponse;

import app.requests.ObjectBackedModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationLinkManager {

    public static class InvitationLinkNotExistsException extends Exception {
    }

    public static class InvitationLinkAlreadyExistsException extends Exception {
    }

    public static class InvitationCannotGeneratePublicLinkException extends Exception {
    }

    public static class UnknownErrorException extends Exception {
        /**
         * Keeps a JSON parsing failure as the cause; the parsers below only use the String form.
         */
        public UnknownErrorException(JSONException e) {
            super(e);
        }

        public UnknownErrorException(String serverErrorDetail) {
            super(serverErrorDetail);
        }

        public UnknownErrorException() {
        }
    }

    /**
     * Guards creation of instance so concurrent first calls of getInstance build only one manager.
     */
    public static final Object instanceLock = new Object();
    public static InvitationLinkManager instance;
    public final Context applicationContext;

    public InvitationLinkManager(Context context) {
        // Keeps the application context rather than the caller's context, so the shared instance
        // does not hold a shorter-lived one.
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed once instance exists are ignored.
     */
    public static InvitationLinkManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new InvitationLinkManager(context);
            }
        }
        return instance;
    }

    public static ObjectBackedModel parseLinkResponse(Pair response) throws InvitationLinkAlreadyExistsException, InvitationCannotGeneratePublicLinkException, UnknownErrorException, LocationManager.LocationNotExistException
    {
        // first must be an Integer or the cast fails; e.g. status 678 throws
        // InvitationCannotGeneratePublicLinkException before the payload is looked at.
        int responseType = ((Integer) response.first).intValue();
        Object responseData = response.second;
        if (responseType == 200) {
            return new ObjectBackedModel(responseData);
        }
        String serverErrorDetail = "";
        if (responseType == 201) {
            throw new LocationManager.LocationNotExistException();
        }

        if (responseType == 678) {
            throw new InvitationCannotGeneratePublicLinkException();
        }

        if (responseType == 679) {
            throw new InvitationLinkAlreadyExistsException();
        }

        // Any other status ends in UnknownErrorException; when the body is NetworkResponse with
        // an "error_info" string, that string becomes its message, otherwise the message stays
        // empty.
        if ((responseData instanceof NetworkResponse)) {
            try {
                NetworkResponse errorResponseData = (NetworkResponse) responseData;
                JSONObject errorJSONObject = new JSONObject(new String(errorResponseData.data));
                serverErrorDetail = errorJSONObject.getString("error_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        throw new UnknownErrorException(serverErrorDetail);
    }

    /**
     * Same scheme as parseLinkResponse for calls with no result: 201, 207 and 226 map to their own
     * exceptions.
     */
    public static void checkLinkResponse(Pair response) throws LocationManager.LocationNotExistException, InvitationManager.InvitationNotExistsException, InvitationLinkNotExistsException, UnknownErrorException
    {
        int responseType = ((Integer) response.first).intValue();
        Object responseData = response.second;
        if (responseType == 200) {
            return;
        }
        String serverErrorDetail = "";
        if (responseType == 201) {
            throw new LocationManager.LocationNotExistException();
        }

        if (responseType == 207) {
            throw new InvitationManager.InvitationNotExistsException();
        }

        if (responseType == 226) {
            throw new InvitationLinkNotExistsException();
        }

        // A malformed body or missing "error_info" key throws JSONException, which is printed and
        // leaves serverErrorDetail empty, so the caller still gets UnknownErrorException.
        if ((responseData instanceof NetworkResponse)) {
            try {
                NetworkResponse errorResponseData = (NetworkResponse) responseData;
                JSONObject errorJSONObject = new JSONObject(new String(errorResponseData.data));
                serverErrorDetail = errorJSONObject.getString("error_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        throw new UnknownErrorException(serverErrorDetail);
    }
}
