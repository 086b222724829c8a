/*
 * A Plug30Device variant that overrides only its icon and its function label; all other behaviour
 * comes from Plug30Device.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;

public class Plug30SecurityDevice extends Plug30Device
{
    @Override
    public final int getDeviceIcon()
    {
        return R.drawable.plug;
    }

    @Override
    public final String getFunction(Context context)
    {
        return context.getString(R.string.plug_security);
    }
}
