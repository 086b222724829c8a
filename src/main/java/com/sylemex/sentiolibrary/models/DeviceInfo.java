/*
 * Describes a device type: its icon resources, localized function and name text, and a
 * SupportLevel for each optional feature.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

public interface DeviceInfo {

    int getDeviceIcon();

    /**
     * The result depends on the given bitmask rather than a fixed icon.
     */
    int getDeviceIconStatus(int bitmask);

    String getFunction(Context context);

    String getDeviceName(Context context);

    SupportLevel supportsWifiVersion();

    SupportLevel supportsRemoteOTAUpdates();

    SupportLevel supportsLocalOTAUpdates();

    SupportLevel supportsNetworkSettings();

    SupportLevel supportsWidget();


    /**
     * Support levels in declaration order.
     */
    enum SupportLevel {
        NOT_SUPPORTED,
        SUPPORTED,
        ADVANCED,
        ONLY_SUPERUSERS
    }
}
