/*
 * Error handler for a delete-users call that falls back to Bluetooth when no HTTP reply arrived.
 * Without a network response it sends a BLE order and lets a DeleteUsersReceiver report the
 * outcome, and with a server reply it records 999 directly. Either way done is released once the
 * status is set, so a waiter can acquire it.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import com.android.volley.VolleyError;

import api.ApiRequest;
import broadcast.BroadcastHelper;

import java.util.concurrent.Semaphore;

public final class DeleteUsersRequest extends ApiRequest {
    public final Device host;
    public final BroadcastHelper broadcastHelper;
    public final int[] statusResult;
    public final Semaphore done;

    public DeleteUsersRequest(Device host, Context context, BroadcastHelper broadcastHelper, int[] statusResult, Semaphore done) {
        super(context, "DEVICE_DELETE_USERS");
        this.host = host;
        this.broadcastHelper = broadcastHelper;
        this.statusResult = statusResult;
        this.done = done;
    }
    @Override
    public final void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);

        // A null networkResponse means no HTTP reply was received, so the order goes to the device
        // directly.
        if (e.networkResponse == null) {
            BleOrderSession session = new BleOrderSession(context);
            session.orderType = 2;
            session.action = 29;
            session.state = 1;
            String id = host.sendBleOrder(session);

            DeleteUsersReceiver receiver = new DeleteUsersReceiver(this);
            IntentFilter filter = new IntentFilter(id);
            // The receiver reads broadcastHelper, statusResult and done back from this object.
            broadcastHelper.registerReceiver(receiver, filter);
        }
        else {
            statusResult[0] = 999;
            done.release();
        }
    }
}
