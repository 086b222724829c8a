/*
 * Performs a factory reset in two stages. First a BLE order goes to the host device. When its
 * finished broadcast arrives with a usable status, the reset is reported to the server with an
 * authorized form POST to action_mobile. The waiter gets the BLE status on server success and 999
 * on server failure, through statusResult. The anonymous receiver, Volley listener, ApiRequest
 * error handler and StringRequest all capture host, statusResult and the receiver's Context.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;

import api.ApiRequest;
import api.StringRequest;
import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;
import database.MainApplication;
import com.android.volley.Response;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class ResetFactoryRunnable implements Runnable {
    public final Device host;
    public final Context context;
    public final int[] statusResult;

    public ResetFactoryRunnable(Context context, Device host, int[] statusResult) {
        this.host = host;
        this.context = context;
        this.statusResult = statusResult;
    }

    @Override
    public final void run() {
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 32;
        session.data = BluetoothHelpers.encodeIntBytes(4, 1); // Reset factory
        String id = host.sendBleOrder(session);

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        // Registered after the order is sent, with the returned id as the filter, so only this
        // order's broadcasts arrive.
        broadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getStringExtra("action");
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
                    // Unregistering before any network work keeps a repeated finished broadcast
                    // from posting the request a second time.
                    broadcastHelper.unregisterReceiver(this);
                    // 999 is the missing-status default and is treated as a Bluetooth failure, so
                    // the server call is skipped.
                    if (intent.getIntExtra("status", 999) != 999) {
                        // Method 1 is Volley's POST, and the URL is the api_url string resource
                        // followed by the fixed path.
                        StringRequest request = new StringRequest(1, c.getString(R.string.api_url) + "/api/1.0/device/action_mobile",
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        String resp = (String) response;
                                        synchronized (statusResult) {
                                            // The status is read again from the captured intent,
                                            // which already passed the 999 check, so the waiter
                                            // gets the device's status rather than anything from
                                            // the server reply.
                                            statusResult[0] = intent.getIntExtra("status", 999);
                                            statusResult.notify();
                                        }
                                    }
                                }, new ApiRequest(c, "DEVICE_ACTION_MOBILE") {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                super.onErrorResponse(e);

                                synchronized (statusResult) {
                                    // A server failure replaces the BLE result with 999.
                                    statusResult[0] = 999;
                                    statusResult.notify();
                                }
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                StringBuilder builder = new StringBuilder();
                                builder.append("Basic ");
                                HeaderUtils.putAuthorization(c, builder, headers, "Authorization");
                                return headers;
                            }

                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("uid", host.uid);
                                // The form body holds the host uid and reset_factory set to "1".
                                params.put("reset_factory", String.valueOf(1));
                                return params;
                            }
                        };

                        // Queued on the application's shared Volley queue, so the callbacks run
                        // later, after onReceive has returned.
                        MainApplication.instance.enqueue(request);
                    } else {
                        // Bluetooth error
                        synchronized (statusResult) {
                            statusResult.notify();
                        }
                    }
                }
            }
        }, new IntentFilter(id));
    }
}
