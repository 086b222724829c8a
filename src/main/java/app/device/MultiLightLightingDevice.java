/*
 * Multi-light device presented as lighting: it records the multi-light type as its original type
 * while reporting the lighting type, the light icon and the lighting function text.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;

public class MultiLightLightingDevice extends MultiLightDevice
{
    {
        originalType = DeviceType.MULTI_LIGHT;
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
