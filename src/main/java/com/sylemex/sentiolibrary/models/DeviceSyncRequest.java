/*
 * Posts one device, with the caller's index, to the server as a Volley form request and hands the
 * UTF-8 reply text to the supplied listener. getHeaders supplies the Authorization header,
 * getParams decides which optional device fields are sent, and parseNetworkResponse turns the body
 * into a string with cache data taken from the response headers.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;

import app.data.DeviceListResponseListener;
import app.data.DeviceLinkRequest;

import util.HeaderUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DeviceSyncRequest extends StringRequest
{
    public final Context context;
    public final Device device;
    public final int index;

    public DeviceSyncRequest (
            String url,
            DeviceListResponseListener listener,
            DeviceLinkRequest errorListener,
            Context context, Device device, int index)
    {
        // 1 is Volley's Request.Method.POST, so the map from getParams is sent as the form body.
        super (1, url, listener, errorListener);
        this.context = context;
        this.device = device;
        this.index = index;
    }

    @Override
    public Map<String, String> getHeaders ()
    {
        final HashMap<String, String> headers = new HashMap<> ();
        final StringBuilder basicAuthentication = new StringBuilder ("Basic ");
        // Any header in the map comes from HeaderUtils; the builder only starts with the "Basic "
        // prefix.
        HeaderUtils.addHeader (this.context, basicAuthentication, headers, "Authorization");
        return headers;
    }

    @Override
    public Map<String, String> getParams ()
    {
        final HashMap<String, String> params = new HashMap<> ();
        params.put ("uid", this.device.uid);
        params.put ("room_uid", this.device.roomUid);
        params.put ("create_triggers", "1");

        // A negative timezoneSeconds sends nothing; zero is sent.
        if (this.device.timezoneSeconds >= 0)
        {
            params.put ("timezone_seconds", String.valueOf (this.device.timezoneSeconds));
        }

        // beacon is sent only when true, and tx_power with extender only when txpower is set.
        if (this.device.beacon != null && this.device.beacon)
        {
            params.put ("beacon", String.valueOf (this.device.beacon));
        }
        if (this.device.txpower != null)
        {
            params.put ("tx_power", String.valueOf (this.device.txpower));
            params.put ("extender", String.valueOf (this.device.extender));
        }

        params.put ("index", String.valueOf (this.index));

        // The description is skipped when empty or when it already contains the Bluetooth id.
        if (device.desc != null &&
                !device.desc.isEmpty () &&
                !device.desc.contains (device.getBluetoothId ()))
        {
            params.put ("desc", device.desc);
        }
        // Kit links are skipped for validation devices; Device.isBrain picks the key,
        // kit_brain_uid or kit_uid.
        if (device.kitUid != null && !device.kitUid.isEmpty () && !device.isValidation)
        {

            if (Device.isBrain (context, device.kitUid))
            {
                params.put ("kit_brain_uid", device.kitUid);
            }
            else
            {
                params.put ("kit_uid", device.kitUid);
            }
        }

        // device type ordinals
        switch (device.type.ordinal ())
        {
            // Cases compare enum ordinals, so reordering Device's type constants changes which
            // types get a remote value; ordinal 16 always sends false.
            case 16:
                params.put ("remote", String.valueOf (false));
                break;
            // remote is true whenever kitUid is non-null, even if empty, unlike the kit keys
            // above.
            case 42:
                if (device.kitUid != null)
                {
                    params.put ("remote", String.valueOf (true));
                }
                else
                {
                    params.put ("remote", String.valueOf (false));
                }
                break;
            default:
                break;
        }

        return params;
    }

    @Override
    public Response<String> parseNetworkResponse (NetworkResponse data)
    {
        // The body is decoded as UTF-8 whatever charset the headers name.
        String utf8String = new String (data.data,
                StandardCharsets.UTF_8);

        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders (data);

        return Response.success (
                utf8String,
                cacheEntry);
    }
}
