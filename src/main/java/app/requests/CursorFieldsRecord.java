package app.requests;

import android.database.Cursor;

import app.data.SettingValue;

/**
 * Builds a setting from three cursor columns given by index.
 */
public final class CursorFieldsRecord extends SettingValue {
    public CursorFieldsRecord(Cursor cursor, int valueIndex, int skippedIndex, int enabledIndex) {
        this.value = cursor.getString(valueIndex);
        // This column is read but its value is not kept.
        cursor.getString(skippedIndex);
        // Only exactly 1 counts as enabled, so 2 or -1 read as disabled.
        boolean enabled = cursor.getInt(enabledIndex) == 1;
        this.enabled = enabled;
    }
}
