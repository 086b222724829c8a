/*
 * Builds a plug device from the cursor's current row via parse.
 */
package app.device;

import android.database.Cursor;

public final class CursorPlugDevice extends PlugDevice {

    public CursorPlugDevice(Cursor source) {
        this.parse(source);
    }
}
