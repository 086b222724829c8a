/*
 * Handles the server's answer to the key request made after a key error. The JSON field origin_key
 * is compared with the session's current key, and the session either starts a key exchange with
 * the device or runs again with the server's key and origin. The receiver gives access to the
 * session, and appContext is where the updated device is cached.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import api.ZalnovelApiTask;
import database.CalendarUtils;

public final class BleKeyResponseTask extends ZalnovelApiTask {
        public final BleEventReceiver receiver;
        public final Context appContext;

        public BleKeyResponseTask(BleEventReceiver receiver, Context context, Context appContext) {
            super(context);
            this.receiver = receiver;
            this.appContext = appContext;
        }

        @Override
        public final void onSuccess(String response) {
            BleEventReceiver r = this.receiver;
            try {
                JSONObject json = new JSONObject(response);
                String deviceOriginKey = json.getString("origin_key");
                String originString;
                // A key equal to the session's current one offers nothing new, so the device is
                // asked for a fresh key instead.
                if (deviceOriginKey.equals(CalendarUtils.bytesToHex(r.session.aesKey))) {
                    r.session.startKeyExchange();
                } else {
                    deviceOriginKey = json.getString("origin_key");
                    originString = json.getString("origin");
                    r.session.device.setBluetoothKey(deviceOriginKey);
                    r.session.device.setOrigin(originString);
                    // The text null stands for no key on the server. Otherwise, key and origin are
                    // parsed from hex and execute runs the session again.
                    if (deviceOriginKey.equals("null")) {
                        r.session.startKeyExchange();
                    } else {
                        r.session.device.cache(this.appContext);
                        r.session.origin = CalendarUtils.hexToBytes(originString);
                        r.session.aesKey = CalendarUtils.hexToBytes(deviceOriginKey);
                        r.session.execute();
                    }
                }
            } catch (JSONException e) {
                // A malformed answer is only printed, so the session gets no further status from
                // here.
                e.printStackTrace();
            }
        }
    }
