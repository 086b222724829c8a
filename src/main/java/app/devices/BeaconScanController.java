/*
 * Keeps a test screen's list of beacon devices in step with the shared beacon scanner. The
 * constructor hooks the callback objects into the beacon manager and into the current
 * activity-recognition session. Those callbacks, and a broadcast receiver for monitoring events,
 * write scanning state, activity state and per-device signal values into the screen's adapter and
 * then notify it. The adapter has a header row at position 0 followed by the devices, so device k
 * in the adapter list is refreshed at position k+1. loadBeaconDevices rebuilds the full list from
 * the scanner's connected devices and scan filters.
 */
package app.devices;

import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.activity.ActivityListener;
import app.activity.ActivityRecognitionManager;
import scan.BeaconListener;
import com.sylemex.zalnovel.extra.ZalnovelGarageDoorTestActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BeaconScanController {

    public final ZalnovelGarageDoorTestActivity activity;

    public final BeaconManager beaconManager;

    /**
     * Field initializers run before this body, so eventListener and stateListener are already
     * non-null here. The contains check keeps repeated construction from registering the same
     * callback twice with the shared manager.
     */
    public BeaconScanController(ZalnovelGarageDoorTestActivity activity) {
        this.activity = activity;
        this.beaconManager = GeofenceManager.getInstance(activity.getApplicationContext()).beaconManager;
        if (!beaconManager.listeners.contains(eventListener)) {
            beaconManager.listeners.add(eventListener);
        }

        Context context = activity.getApplicationContext();

        // With no active session the activity-state callbacks are never attached, so the adapter's
        // running flag is left as it is.
        ActivityRecognitionManager manager = beaconManager.activeSession;
        if (manager != null) {
            manager.listeners.add(stateListener);
        }

    }

    /**
     * Zwraca urządzenia śledzone przez skaner beaconów
     *
     * @return lista urządzeń albo null, gdy skaner nie działa lub nic nie znaleziono
     */
    public final ArrayList<Device> loadBeaconDevices() {
        Context context = activity;
        ArrayList<Device> devices = null;
        GeofenceManager geofenceManager = GeofenceManager.getInstance(context.getApplicationContext());
        // A missing manager and a stopped scanner both leave devices null, so the caller gets null
        // rather than an empty list.
        if (geofenceManager != null && geofenceManager.beaconManager.scanning) {

            ArrayList<ScanFilter> scanFilters = geofenceManager.beaconManager.scanFilters;
            ArrayList<Device> connectedDevices = geofenceManager.beaconManager.connectedDevices;

            devices = new ArrayList<>();

            // Connected devices go in first, tagged BACKGROUND_CONNECTION; the tag is written onto
            // the very objects held in the manager's list.
            if (connectedDevices != null) {
                for (Device entryDevice : connectedDevices) {
                    entryDevice.checked = "BACKGROUND_CONNECTION";
                    devices.add(entryDevice);
                }
            }

            if (scanFilters != null) {
                for (ScanFilter scanFilter : scanFilters) {
                    List<Device> entryDevices = null;
                    // A filter without a device address identifies the beacon only by manufacturer
                    // data, so the ID is built from those bytes; a filter with an address is
                    // looked up by the ID derived from that address.
                    if (scanFilter.getDeviceAddress() == null) {
                        byte[] manufacturerData = scanFilter.getManufacturerData();

                        // Four bytes at indexes 18 to 21 become an eight-character hex ID. Each
                        // byte is formatted unsigned and padded to two digits: bytes 0x0A, 0xFF,
                        // 0x00, 0x7C give 0a, ff, 00, 7c, and after upper-casing the ID is
                        // 0AFF007C.
                        byte[] tablica = new byte[]{manufacturerData[18], manufacturerData[19], manufacturerData[20], manufacturerData[21]};
                        StringBuilder builder = new StringBuilder();
                        for (byte b : tablica) {
                            String v = String.format("%x", b);
                            // %x drops the leading zero for values under 0x10, so the padding
                            // keeps every byte at two characters and the ID at a fixed width.
                            if (v.length() < 2) v = "0" + v;
                            builder.append(v);
                        }
                        String bluetoothId = builder.toString();

                        bluetoothId = bluetoothId.toUpperCase();
                        entryDevices = Device.getDevicesByBluetoothId(context.getApplicationContext(), bluetoothId);
                    } else {
                        entryDevices = Device.getDevicesByBluetoothId(context.getApplicationContext(), Device.getBluetoothId(scanFilter.getDeviceAddress()));
                    }

                    // Matches are tagged BEACON and appended without checking whether the same
                    // device was already added as connected or by another filter.
                    for (Device entryDevice : entryDevices) {
                        entryDevice.checked = "BEACON";
                        devices.add(entryDevice);
                    }
                }
            }
            // Turning an empty result into null makes "nothing found" and "not scanning" look the
            // same to callers; the receiver turns both into an empty list.
            if (devices.isEmpty()) {
                devices = null;
            }
        }

        return devices;

    }


    /**
     * Odbiera zdarzenia monitorowania beaconów
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // Only the monitoring action is decoded by type. Every other action only refreshes the
            // header row, and an unknown type does nothing.
            if (action.equals("BeaconDetectorBase.ACTION_BEACON_DETECTOR_MONITORING")) {
                // rssi stays null when the extra is absent, so a missing reading is not mistaken
                // for 0 and the minor value is left untouched.
                Integer rssi = null;
                if (intent.hasExtra("rssi")) {
                    rssi = intent.getIntExtra("rssi", 0);
                }

                String deviceBeaconId = null;
                switch (intent.getIntExtra("type", -1)) {
                    case 23:
                        // aktualizacja sygnału pojedynczego urządzenia na liście
                        deviceBeaconId = intent.getStringExtra("bluetooth_id");

                        GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
                        try {
                            // Starts at 1 because row 0 is the header. The loop stops at the first
                            // device whose ID matches, and any exception, such as a missing
                            // adapter, is swallowed with the list left as is.
                            int i = 1;
                            List<Device> arrayDevices = adapter.devices;
                            for (Device device : arrayDevices) {
                                if (device.getBluetoothId().equals(deviceBeaconId)) {
                                    // Major is set to the text false and minor carries the signal
                                    // strength as text; for example, rssi -67 becomes "-67".
                                    device.setMajor(false + "");
                                    if (rssi != null) {
                                        device.setMinor(rssi.toString());
                                    }
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                                i++;
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case 22:
                        // wykryty beacon
                        deviceBeaconId = intent.getStringExtra("bluetooth_id");
                        activity.markBeaconFound(deviceBeaconId, rssi);

                        break;
                    case 21:
                        // zmiana stanu skanowania
                        boolean scan = intent.getBooleanExtra("scan", false);
                        // The time comes from the sender and is 0 when the extra is absent.
                        long time = intent.getLongExtra("time", 0);

                        GarageDoorTestAdapter adapter2 = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
                        adapter2.scanning = scan;
                        adapter2.lastChangeTime = time;
                        adapter2.notifyItemChanged(0);

                        // The whole list is then rebuilt from the scanner. A null result becomes
                        // an empty list, so the adapter is given a list even when nothing is being
                        // scanned.
                        ArrayList<Device> entryDevices = loadBeaconDevices();
                        GarageDoorTestAdapter adapter3 = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
                        try {
                            if (entryDevices == null) {
                                entryDevices = new ArrayList<>();
                            }
                            adapter3.devices = entryDevices;
                            adapter3.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                        break;
                }
            } else {
                try {
                    activity.recyclerView.getAdapter().notifyItemChanged(0);
                } catch (Exception e) {

                }
            }


        }
    };


    /**
     * Only onRssiUpdated, onScanResults and onScanningChanged act. Every other callback is empty,
     * so those events leave the screen unchanged.
     */
    public final BeaconListener eventListener = new BeaconListener() {
        @Override
        public void onDeviceEvent(Device device, String property) {

        }

        @Override
        public void onDeviceChanged(EasyClockinDevice device) {

        }

        @Override
        public void onEnter(Device device, Trigger trigger) {

        }

        @Override
        public void onExit(Device device, Trigger trigger) {

        }

        public void onDeviceEntered(Device device) {

        }

        public void onDeviceExited(Device device) {

        }

        @Override
        public void onAccessGranted(Device device) {

        }

        @Override
        public void onRssiUpdated(int rssi, String bluetoothId) {
            // Follows the same path as broadcast type 22, except that a signal value is always
            // supplied here.
            activity.markBeaconFound(bluetoothId, rssi);
        }


        public void onDeviceConnected(Device device) {

        }

        @Override
        public void onReservationRestricted(Device device) {

        }

        @Override
        public void onBarrierRestricted(Device device) {

        }

        @Override
        public void onScanResults(ArrayList<Device> devices) {

            GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
            try {
                // The scanner's list replaces the adapter's list directly, and any failure while
                // assigning or notifying is ignored.
                adapter.devices = devices;
                adapter.notifyDataSetChanged();

            } catch (Exception e) {

            }

        }

        @Override
        public void onDeviceStatus(EasyClockinDevice device, String status) {

        }

        @Override
        public void onScanningChanged(boolean scanning) {
            GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
            // Unlike broadcast type 21, which takes its time from the intent, this stamps the
            // change with the current clock time in milliseconds.
            Date date = new Date();
            adapter.scanning = scanning;
            adapter.lastChangeTime = date.getTime();
            adapter.notifyItemChanged(0);
        }

        public void onEasyClockinConnected(EasyClockinDevice device) {

        }
    };

    /**
     * Attached only when the beacon manager had an active session at construction; both callbacks
     * redraw the header row.
     */
    public final ActivityListener stateListener = new ActivityListener() {
        @Override
        public void onTransition() {
            try {
                activity.recyclerView.getAdapter().notifyItemChanged(0);
            } catch (Exception e) {

            }
        }

        @Override
        public void onActiveChanged(boolean active) {
            GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) activity.recyclerView.getAdapter();
            // Only position 0 is refreshed, because the running flag is header state, like the
            // scanning flag.
            adapter.running = active;
            adapter.notifyItemChanged(0);
        }
    };
}
