/*
 * Volley error listener for a device-info request. When the server's JSON error body carries
 * error_code 203 or 204, it deletes the host on a background thread. In every case it then sets
 * statusResult[0] to -1 and notifies one waiter on that array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import database.MainApplication;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteOnErrorListener implements Response.ErrorListener  {
    public final Device host;
    public final Context context;
    public final int[] statusResult;

    public DeleteOnErrorListener(Context context, Device host, int[] statusResult) {
        this.host = host;
        this.context = context;
        this.statusResult = statusResult;
    }
    @Override
    public final void onErrorResponse(VolleyError e) {
        try {
            // An error without a network response skips the body parse and goes straight to the -1
            // result.
            if (e.networkResponse != null) {
                JSONObject jsonError = new JSONObject(new String(e.networkResponse.data));
                int errorCode = jsonError.getInt("error_code");

                if (errorCode == 203 || errorCode == 204) {
                    // Delete this host
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                host.delete(context, MainApplication.instance.getRequestQueue());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (JSONException ex) {
            // A body that is not JSON or lacks error_code is logged and still falls through to the
            // -1 result.
            ex.printStackTrace();
        }

        synchronized (statusResult) {
            statusResult[0] = -1;
            statusResult.notify();
        }
    }
}
