/*
 * Completes a pairing step by filling the target device's Bluetooth id, key and type from a JSON
 * reply. It then sends a BLE order through the host carrying the target's id, a type-derived
 * sequence, and pairing data built from the key and the host's description. A StatusReceiver is
 * registered for the returned order id. If the reply cannot be parsed, 999 is reported through the
 * shared results array and the method stops there.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;
import database.CalendarUtils;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class BluetoothInfoListener implements Response.Listener {
    public final Device host;
    public final Device target;
    public final int[] results;
    public final Context context;

    public BluetoothInfoListener(Device host, Device target, int[] results, Context context) {
        this.host = host;
        this.target = target;
        this.results = results;
        this.context = context;
    }
    @Override
    public final void onResponse(Object response) {
        JSONObject reply = (JSONObject) response;

        try {
            target.bluetoothId = reply.getString("bluetooth_id");
            target.bluetoothKey = reply.getString("bluetooth_key");
            target.type = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(reply.getInt("type")));
        } catch (JSONException e) {
            e.printStackTrace();
            // A thread waiting on the results monitor is woken with 999 instead of a pairing
            // status.
            synchronized(results) {
                results[0] = 999;
                results.notify();
            }
            return;
        }

        // With a SECURITY host, ACCESS_DOOR becomes PLUG_SECURITY and PLUG_SECURITY becomes PLUG.
        // The else-if keeps a type remapped in the first branch from being remapped again.
        if (host.type == Device.DeviceType.SECURITY && target.type == Device.DeviceType.ACCESS_DOOR) {
            target.type = Device.DeviceType.PLUG_SECURITY;
        }
        else if (host.type == Device.DeviceType.SECURITY && target.type == Device.DeviceType.PLUG_SECURITY) {
            target.type = Device.DeviceType.PLUG;
        }

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(target.type.code);
        // copyOfRange past the end of the 4-byte array pads with zeros, so the result is 15 bytes
        // whose first byte is the low byte of the type code. For example, code 5 gives 05 followed
        // by 14 zeros.
        byte[] config = Arrays.copyOfRange(buffer.array(), 3, 18);

        byte[] bytes;

        try {
            // The name is NFD-decomposed and then stripped of non-ASCII characters, so accented
            // letters keep their base letter, for example "Cuisiné" becomes "Cuisine". A null desc
            // falls back to the host's default description.
            if (host.desc == null) {
                String defDesc = host.getDefaultDesc(context);
                bytes = Normalizer.normalize(defDesc, Normalizer.Form.NFD)
                        .replaceAll("[^\\p{ASCII}]", "")
                        .getBytes(StandardCharsets.US_ASCII);
            } else {
                bytes = Normalizer.normalize(host.desc, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                        .getBytes(StandardCharsets.US_ASCII);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(CalendarUtils.toBytes(target.bluetoothKey));
            // The name follows the key bytes and is cut or zero-padded to exactly 20 bytes.
            stream.write(Arrays.copyOf(bytes, 20));
            byte[] pairData = stream.toByteArray();

            // A name longer than 20 bytes has its last kept byte replaced by '~'. For example, a
            // 25-byte name keeps its first 19 bytes and then '~'.
            if (bytes.length > 20) {
                pairData[pairData.length - 1] = 0x7e; // '~'
            }

            BleOrderSession session = new BleOrderSession(context);
            session.orderType = 8;
            session.action = 0;
            session.data = CalendarUtils.toBytes(target.bluetoothId);
            session.sequence = config;
            session.pairingData = pairData;
            String id = host.sendBleOrder(session);

            androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            // The receiver is registered only after the order is sent, keyed by the id
            // sendBleOrder returned.
            broadcastHelper.registerReceiver( new StatusReceiver(this, broadcastHelper), new IntentFilter(id));
        } catch (IOException ex) {
            // An IOException while building the pairing data is only logged, so no order is sent
            // and results is not written.
            ex.printStackTrace();
        }
    }
}
