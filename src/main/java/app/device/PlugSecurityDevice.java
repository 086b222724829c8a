/*
 * A plug device of type PLUG_SECURITY_AC. It inherits the plug behaviour but overrides its
 * function label, icon, temporary-trigger support and grouping rule.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import database.CalendarUtils;

public class PlugSecurityDevice extends PlugDevice {
    public PlugSecurityDevice() {
        super();
        type = DeviceType.PLUG_SECURITY_AC;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.plug_security);
    }

    @Override
    public DeviceInfo.SupportLevel supportsTemporaryTrigger() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device group) {
        // && binds tighter than ||, so a movement device always groups, while a security device
        // groups only at version 2.10.41 or later.
        return group instanceof MovementDevice
                || group instanceof SecurityDevice
                && CalendarUtils.compareVersions(group.version, "2.10.41") >= 0;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.plug;
    }
}
