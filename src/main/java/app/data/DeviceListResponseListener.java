/*
 * Handles a device list reply. Each device is parsed and cached locally, and the first entry also
 * fills the target device. A result code goes back through the shared one-element array, with
 * notify waking the waiting thread both on success and on a JSON failure.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;

import database.DatabaseHelper;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceListResponseListener implements Response.Listener {
    public final Context context;
    public final Device device;
    public final int[] resultHolder;

    public DeviceListResponseListener(Context context, Device target, int[] result) {
        this.context = context;
        device = target;
        resultHolder = result;
    }

    @Override
    public final void onResponse(Object response) {
        Context context = this.context;
        Device device = this.device;
        int[] resultHolder = this.resultHolder;
        // The response must be a String; any other type makes the cast throw.
        String body = (String) response;
        try {
            JSONArray array;
            // A body holding a single object is wrapped into a one-element array, so single-device
            // and list replies go through the same loop.
            Object nextValue = new JSONTokener(body).nextValue();
            if (nextValue instanceof JSONObject) {
                array = new JSONArray();
                array.put(new JSONObject(body));
            } else {
                array = new JSONArray(body);
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    Device parsedDevice = Device.parseJSON(array.optJSONObject(i));
                    // Cached devices of the same kit become their own kit before the new entry is cached.
                    Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query("device", null, "kit_uid=? AND NOT uid=kit_uid", new String[]{parsedDevice.uid}, null, null, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            try {
                                Device kitDevice = Device.parseCursor(cursor);
                                kitDevice.kitUid = kitDevice.uid;
                                kitDevice.cache(context);
                            } catch (DeviceTypeNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cursor.close();
                    parsedDevice.cache(context);
                } catch (DeviceTypeNotSupportedException e2) {
                    e2.printStackTrace();
                }
            }
            // The target is filled from element 0 even if caching that entry failed. An empty
            // array throws JSONException here, so the code stored becomes 999 instead of 30.
            device.parse(array.getJSONObject(0));
            synchronized (resultHolder) {
                resultHolder[0] = 30;
                resultHolder.notify();
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
            synchronized (resultHolder) {
                resultHolder[0] = 999;
                resultHolder.notify();
            }
        }
    }
}
