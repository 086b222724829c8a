/*
 * Reads devices from the local "device" table and lists them with their access levels. The query
 * keeps devices of the default location whose type is one of the first four access device types
 * and whose access_type equals the code of the first garage device type, ordered by desc. The read
 * runs synchronously in onCreate. Rows that Device.parseCursor rejects are skipped, and the result
 * goes to AccessLevelAdapter together with the loader's device.
 */
package com.sylemex.zalnovel.devices;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;

import app.callbacks.AccessLevelAdapter;
import app.callbacks.DeviceAccessHolder;
import app.callbacks.StateHolder;
import app.callbacks.SupportedDeviceTypes;
import database.DatabaseHelper;

public class DeviceConfigAccessLevelActivity extends ZalnovelActivity {

    public ListView accessLevelList;
    public DeviceAccessHolder accessLevelLoader;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);

        accessLevelList = (ListView)findViewById(R.id.listView);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.access_levels));
        }

        findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
        accessLevelList.setSelector(android.R.color.transparent);
        accessLevelList.setCacheColorHint(getColor(android.R.color.transparent));
        accessLevelList.setDivider(getDrawable(R.drawable.divider));
        accessLevelList.setDividerHeight(1);

        // The context and views used below are reached through this holder's helper and its
        // holder.activity.
        accessLevelLoader = new DeviceAccessHolder(this);
        StateHolder stateHolder = accessLevelLoader.helper;

        // Devices of the default location with a supported type and the first access type
        StringBuilder where = new StringBuilder("loc_uid IN (SELECT loc_uid FROM location WHERE default_location) AND type IN (");
        // Only the first four access device types are used, and their codes are appended unquoted
        // with commas, for example "type IN (a, b, c, d)".
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                where.append(", ");
            }
            where.append(SupportedDeviceTypes.accessDeviceTypes[i].code);
        }
        where.append(") AND access_type IN (").append(SupportedDeviceTypes.garageDeviceTypes[0].code).append(")");

        DeviceAccessHolder holder = stateHolder.holder;
        // Null columns select every column of the table.
        Cursor cursor = DatabaseHelper.getInstance(holder.activity.getApplicationContext()).getReadableDatabase()
                .query("device", null, where.toString(), null, null, null, "desc ASC");
        ArrayList<Device> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                // A row whose type is not supported throws, and that device is left out of the
                // list.
                devices.add(Device.parseCursor(cursor));
            } catch (DeviceTypeNotSupportedException e) {
                // unsupported device types are skipped
            }
        }
        cursor.close();

        DeviceConfigAccessLevelActivity activity = holder.activity;
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The adapter receives the filtered devices and the loader's device.
        activity.accessLevelList.setAdapter(new AccessLevelAdapter(activity, devices, activity.accessLevelLoader.device));
    }
}
