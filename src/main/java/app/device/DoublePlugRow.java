/*
 * A double plug device whose fields are filled from the cursor's current row.
 */
package app.device;

import android.database.Cursor;

public final class DoublePlugRow extends DoublePlugDevice {

    public DoublePlugRow(Cursor cursorParam) {
        super();
        this.parse(cursorParam);
    }
}
