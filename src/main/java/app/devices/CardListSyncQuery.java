package app.devices;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import database.DatabaseHelper;

/**
 * Reads when each device's NFC card list was last downloaded and kept on the phone (CARD_LIST
 * rows, their newest datetime per device uid).
 */
public final class CardListSyncQuery {

    /**
     * Maps each device uid to its latest datetime. Devices with no CARD_LIST row are absent, so an
     * empty table gives an empty map.
     */
    public final HashMap<String, String> lastSyncByDevice(Context context) {
        HashMap<String, String> result = new HashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Grouping by device_uid yields one row per uid. Try-with-resources closes the cursor; the
        // database from DatabaseHelper stays open.
        try (Cursor cursor = db.query("CARD_LIST", new String[]{"device_uid", "MAX(datetime)"},
                null, null, "device_uid", null, null)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return result;
    }
}
