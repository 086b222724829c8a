/*
 * Double-switch device presented as lighting: it keeps the double-switch type as its original type
 * but reports the lighting type, the light icon and the lighting function text.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Dispositivo DoubleSwitcher usado como iluminación.
 *
 * @see DoubleSwitcher
 */

public class DoubleSwitchLightingDevice extends DoubleSwitcher
{
    {
        originalType = Device.DeviceType.DOUBLE_SWITCHER;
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
