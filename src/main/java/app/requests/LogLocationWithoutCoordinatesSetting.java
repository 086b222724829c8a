/*
 * Log entry whose constructor sets only its type, to LOG_LOCATION_WITHOUT_COORDINATES.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.LogEntry;

public final class LogLocationWithoutCoordinatesSetting extends LogEntry {
    public LogLocationWithoutCoordinatesSetting() {
        this.logType = LogType.LOG_LOCATION_WITHOUT_COORDINATES;
    }
}
