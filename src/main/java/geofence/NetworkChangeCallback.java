/*
 * Wi-Fi network callback registered by GeofenceManager.start. When a network becomes available it
 * submits to the request queue. When a network is about to be lost, it exits the zones recorded as
 * exited in the current table, as WIFI triggers.
 */
package geofence;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import api.RequestQueue;

import app.data.SettingValue;
import app.requests.CursorFieldsRecord;

import com.sylemex.sentiolibrary.managers.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public NetworkChangeCallback(Context context) {
        this.context = context;
    }
    public final Context context;

    @Override
    public void onAvailable(@NonNull Network network) {
        RequestQueue.getInstance(context).submit(null);
    }

    @Override
    public void onLosing(@NonNull Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);

        Context context = this.context;
        DatabaseManager manager = DatabaseManager.getInstance(context);
        SettingValue filter = new ExitedGeofenceRecord();
        // ExitedGeofenceRecord always sets enabled, so the selection is the bare column
        // geofence_exited. SQLite treats non-zero values in it as true, so only those current rows
        // are read.
        String selection = filter.enabled != null ? "geofence_exited" : null;
        Cursor cursor = manager.readableDatabase().query("current", null, selection, null, null, null, null);
        List<SettingValue> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            int uidIndex = cursor.getColumnIndex("loc_uid");
            int datetimeIndex = cursor.getColumnIndex("datetime");
            int exitedIndex = cursor.getColumnIndex("geofence_exited");
            items.add(new CursorFieldsRecord(cursor, uidIndex, datetimeIndex, exitedIndex));
        }
        cursor.close();
        if (!items.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (SettingValue value : items) {
                uids.add(value.value);
            }
            // wifi is false, so exitZones removes these zones immediately rather than deferring
            // while Wi-Fi is still reported as connected.
            GeofenceManager.getInstance(context).exitZonesByUids(
                    uids,
                    TriggerReason.WIFI,
                    false
            );
        }
    }
}
