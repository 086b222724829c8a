/*
 * Switcher device presented as lighting: the instance initializer sets the lighting type, and the
 * icon and function text are the light ones.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;

public class LightingDevice extends SwitcherDevice
{
    {
        type = Device.DeviceType.LIGHTING;
    }

    /** GENERAL **/


    @Override
    public final int getDeviceIcon() {
        return R.drawable.light;
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.lighting);
    }
}
