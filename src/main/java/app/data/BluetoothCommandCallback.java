/*
 * Handles the server's answer to a Bluetooth order for the BleOrderSession it wraps. On a location
 * response it decodes the "packet" field to bytes, puts the session's origin and order type in
 * front of it, and writes the buffer to the GATT characteristic that the session finds. Each
 * failure path (a failed request, an error body, or a problem building or writing the packet)
 * disconnects the service for the session's intent action and broadcasts a result, so listeners
 * hear back.
 */
package app.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import api.ZalnovelApiTask;
import app.bluetooth.BluetoothApi;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import database.CalendarUtils;

/**
 * Command callback for BLE Commands.
 */
public final class BluetoothCommandCallback extends ZalnovelApiTask {
    public final BleOrderSession model;

    public BluetoothCommandCallback(BleOrderSession model, Context context) {
        super(context);
        this.model = model;
    }
    /**
     * Skips the disconnect when no service is attached; the broadcast sends an empty array with
     * code 999.
     */
    @Override
    public final void onRequestFailed() {
        final BleOrderSession model = this.model;
        final BluetoothApi service = model.bluetoothService;

        if(service != null) {
            service.disconnect(model.intentAction);
        }
        model.broadcastResult(new String[]{}, 999);
    }

    @Override
    public final void handleErrorResponse(String bodyString) {
        final BleOrderSession model = this.model;
        JSONObject response;
        try {
            response = new JSONObject(bodyString);
            // Disconnects and broadcasts the parsed body; an unparseable body is broadcast as null.
            model.bluetoothService.disconnect(model.intentAction);
            BleOrderSession.broadcastData(model, response);
        } catch (JSONException e) {
            e.printStackTrace();
            model.bluetoothService.disconnect(model.intentAction);
            BleOrderSession.broadcastData(model, null);
        }
    }

    /**
     * json stays null if the body itself fails to parse, so the catch then broadcasts null; once
     * the body is parsed, a later failure broadcasts the parsed object.
     */
    @Override
    public final void cacheLocationResponse(String response) {
        final BleOrderSession model = this.model;
        JSONObject json = null;

        try {
            json = new JSONObject(response);
            final byte[] packet = CalendarUtils.toBytes(json.getString("packet"));

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Origin and then order type come before the packet in one buffer, and that order is
            // the layout sent to the characteristic.
            stream.write(model.origin);
            stream.write(model.orderType);
            stream.write(packet);

            BluetoothGattCharacteristic characteristic = model.findCharacteristic(model.bluetoothService);
            if (characteristic != null) {
                characteristic.setValue(stream.toByteArray());
                model.bluetoothService.writeCharacteristic(model.intentAction, characteristic);
            } else {
                throw new Exception("BluetoothGattCharasteristic is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            model.bluetoothService.disconnect(model.intentAction);
            BleOrderSession.broadcastData(model, json);
        }
    }
}
