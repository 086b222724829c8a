/*
 * Keeps a test screen's device list in step with app-wide broadcasts. The constructor registers
 * one receiver, through the shared broadcast helper, for five activity actions and three device
 * actions. A detection marks the matching device's major value true and redraws its row. An
 * addition or removal rebuilds the whole list from the service registry via loadDevices. Activity
 * actions redraw only the header row at position 0.
 */
package app.devices;

import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylemex.zalnovel.extra.ZalnovelGarageDoorNewTestActivity;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastHelper;
import app.beacon.ServiceRegistry;

public final class DeviceScanReceiver {
    public final ZalnovelGarageDoorNewTestActivity activity;

    /**
     * Odbiera zdarzenia aktywności oraz wykrycia, dodania i usunięcia urządzeń
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "DEVICE_DETECTED_BROADCAST":

                    String deviceBluetoothId = intent.getStringExtra("event_device_bluetooth_id");

                    ScanResult result = null;
                    if ((intent.hasExtra("scan_result"))) {
                        result = intent.getParcelableExtra("scan_result");
                        if ((result) != null) {
                            result.getRssi();

                        }
                    }

                    DeviceAdapter adapter = (DeviceAdapter) activity.recyclerView.getAdapter();
                    // Row 0 is the header, so the device at list index k is redrawn at position
                    // k+1. Only the first matching ID is updated, and an ID with no match changes
                    // nothing.
                    int i = 1;
                    for (Device device : adapter.devices) {
                        if (device.getBluetoothId().equals(deviceBluetoothId)) {
                            device.setMajor("" + (true));
                            adapter.notifyItemChanged(i);
                            break;
                        }
                        i++;
                    }
                    break;

                case "DEVICE_ADDED_BROADCAST":
                case "DEVICE_REMOVED_BROADCAST":
                    ArrayList<Device> devices = loadDevices();
                    DeviceAdapter deviceAdapter = (DeviceAdapter) activity.recyclerView.getAdapter();
                    // loadDevices returns null when reading the registry fails; that result is
                    // replaced by an empty list so the adapter always gets a list.
                    if (devices == null) {
                        devices = new ArrayList<>();
                    }
                    deviceAdapter.devices = devices;
                    deviceAdapter.notifyDataSetChanged();
                    break;

                case "ACTIVITY_CURRENT_STATE_CHANGED":
                case "ACTIVITY_TRANSITION_EVENT_RECEIVED":
                case "ACTIVITY_UPDATES_STATUS":
                case "ACTIVITY_TRANSITIONS_STATUS":
                case "ACTIVITY_UPDATE_RESULT_RECEIVED":
                    activity.recyclerView.getAdapter().notifyItemChanged(0);

                    break;
            }

        }
    };

    public final ArrayList<Device> loadDevices() {
        Context context = activity.getApplicationContext();

        // Any exception while reading the registry is printed and turns the whole result into null
        // rather than a partial list.
        try {
            ServiceRegistry registry = ServiceRegistry.getInstance(context);
            ArrayList<Device> devices = new ArrayList<>();
            // The registry maps each device to the background-connection entry it was loaded
            // for; a device is marked enabled when a service is registered for that entry.
            synchronized (registry.connLock) {
                // The map is iterated while holding connLock, so no other code synchronizing on
                // that lock can change it mid-loop.
                for (java.util.Map.Entry<Device, app.beacon.Device> entry : registry.devices.entrySet()) {
                    Device entryDevice = entry.getKey();
                    entryDevice.climate = "" + (true);
                    // Major is reset to false on every reload, so a device stays marked as
                    // detected only until the next addition or removal. Checked becomes the text
                    // true or false.
                    entryDevice.setMajor("" + false);
                    entryDevice.checked = "" + (registry.getService(entry.getValue().getClass()) != null);
                    devices.add(entryDevice);
                }
            }

            return devices;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public DeviceScanReceiver(ZalnovelGarageDoorNewTestActivity activity) {
        // The receiver field is initialized before this body runs, so it is non-null when it is
        // registered below.
        this.activity = activity;

        Context context = activity.getApplicationContext();
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTIVITY_UPDATES_STATUS");
        intentFilter.addAction("ACTIVITY_TRANSITIONS_STATUS");
        intentFilter.addAction("ACTIVITY_TRANSITION_EVENT_RECEIVED");
        intentFilter.addAction("ACTIVITY_UPDATE_RESULT_RECEIVED");
        intentFilter.addAction("ACTIVITY_CURRENT_STATE_CHANGED");

        intentFilter.addAction("DEVICE_DETECTED_BROADCAST");
        intentFilter.addAction("DEVICE_ADDED_BROADCAST");
        intentFilter.addAction("DEVICE_REMOVED_BROADCAST");

        broadcastHelper.registerReceiver(receiver, intentFilter);
    }

}
