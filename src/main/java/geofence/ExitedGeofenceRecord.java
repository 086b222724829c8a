/*
 * Empty setting value marked enabled; NetworkChangeCallback uses it as its exited-row filter.
 */
package geofence;

import app.data.SettingValue;

public final class ExitedGeofenceRecord extends SettingValue {
    public ExitedGeofenceRecord() {
        enabled = true;
    }
}
