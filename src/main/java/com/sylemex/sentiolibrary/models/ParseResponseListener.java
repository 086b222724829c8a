/*
 * Volley listener for the string reply of ParamsPostRequest: it extracts one JSON object, parses
 * it into the device, caches the device when parse returns true, and then hands the raw reply
 * string to an optional ResultHandler.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Response;
import android.content.Context;

import api.ResultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseResponseListener implements Response.Listener {
    public final Device device;
    public final Context context;
    public final ResultHandler callback;

    public ParseResponseListener(final Device device, final Context context, final ResultHandler callback) {
        this.device = device;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        final String responseString = (String) response;

        // The response is either a single object or an array holding it.
        JSONObject jsonObject = null;
        // Falls back to the first element of an array; an empty array, or text that is neither
        // form, throws JSONException and leaves jsonObject null, so nothing is parsed or cached.
        try {
            jsonObject = new JSONObject((String) response);
        } catch (final JSONException e) {
            try {
                jsonObject = (new JSONArray(responseString)).getJSONObject(0);
            } catch (final JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (jsonObject != null) {
            if (this.device.parse(jsonObject)) {
                 this.device.cache(this.context);
            }
        }

        // The callback still fires with the unparsed string when no object could be read.
        if (this.callback != null) {
            this.callback.onSuccess(responseString);
        }
    }
}
