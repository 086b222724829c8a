/*
 * Error callback for device-action requests: after the base handling, it stores 999 in the shared
 * one-element array and wakes the thread waiting on that array.
 */
package app.device;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceActionErrorListener extends ApiRequest
{

    public final int[] result;

    public DeviceActionErrorListener(Context context, int ai[])
    {
        super(context, "DEVICE_ACTION");
        result = ai;
    }

    @Override
    public final void onError(VolleyError volleyerror)
    {
        super.onError(volleyerror);
        synchronized (result)
        {
            result[0] = 999;
            result.notify();
        }
    }
}
