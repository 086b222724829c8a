/*
 * Volley error listener for a device delete request. It always forwards the error to the optional
 * ResultHandler. It first checks the server's JSON error body, and for codes 203 or 204 it retries
 * the delete on a new thread through DeleteRetryTask.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.ResultHandler;

import org.json.JSONObject;

public final class DeleteErrorHandler implements Response.ErrorListener {

    public final Device device;
    public final Context context;
    public final ResultHandler resultHandler;

    public DeleteErrorHandler(Device device, Context context, ResultHandler resultHandler) {
        this.device = device;
        this.context = context;
        this.resultHandler = resultHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null) {
                // The body is decoded with the platform default charset. A non-JSON body or a
                // missing error_code lands in the catch and skips the retry.
                JSONObject response = new JSONObject(new String(error.networkResponse.data));
                int errorCode = response.getInt("error_code");
                // For example, error_code 204 starts a DeleteRetryTask, which calls device.delete
                // again; any other code, such as 400, does nothing here.
                if (errorCode == 203 || errorCode == 204) {
                    (new Thread(new DeleteRetryTask(this))).start();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs after the retry branch and also after a parse exception, so the caller hears of
        // every failure, including ones being retried.
        if (resultHandler != null)
            resultHandler.handleResponse(error);
    }
}
