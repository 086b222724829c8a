/*
 * Runs Bluetooth LE scans limited to the addresses of known beacon devices and reacts to their
 * results. The constructor builds the scanner and its settings, reading an optional scan mode and
 * refresh interval from preferences named after the user's API key, and schedules a RescanTask
 * that calls restartScan periodically. startScan uses a PendingIntent delivered to
 * BeaconScanReceiver on API 26 and later, or a ScanResultListener callback on older systems; both
 * paths end in handleScanResult. lock guards the device map and scan state, handleScanResult
 * synchronizes on the service itself, and refreshLock guards the refresh task.
 */
package app.beacon;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import scan.ScanModeHelper;

import app.data.User;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public final class BeaconService extends Service {
    /**
     * 10 seconds, which is 10,000,000,000 ns; results at least this old are dropped.
     */
    public static final long SCAN_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(10L);
    /**
     * 5 minutes, which is 300,000 ms; this is both the first delay and the period of the rescan
     * timer unless preferences override it.
     */
    public static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5L);

    /**
     * Guards devices and the scan state. restartScan holds it while calling startScan and
     * stopScan, which lock it again; this works because Java monitors are reentrant.
     */
    public final Object lock;
    /**
     * Known beacons keyed by Bluetooth address; startScan turns the keys into scan filters.
     */
    public final HashMap<String, BeaconDevice> devices;

    public BeaconService(Context context) {
        super(context);

        this.lock = new Object();
        this.devices = new HashMap();

        this.scanner = null;
        this.scanSettings = null;
        this.maxLatencyNanos = 0;

        this.scanIntent = null;
        this.callback = null;

        // new Timer() starts a non-daemon thread that runs the RescanTask scheduled below.
        final Timer timer = new Timer();
        refreshTask = null;

        // If the manager, adapter or scanner is missing, scanner or scanSettings stay null. Later
        // scan calls that reach the scanner then fail inside their try blocks and return false.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null) {
                scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {

                    ScanSettings.Builder builder = new ScanSettings.Builder();

                    // Low latency is the default. A stored beacon_scan_mode replaces it, read only
                    // when the API key is non-empty because the key names the preferences file.
                    int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

                    String apiKey = User.getApiKey(context);
                    if (!apiKey.isEmpty()) {
                        SharedPreferences prefs = context.getSharedPreferences(apiKey, Context.MODE_PRIVATE);
                        scanMode = prefs.getInt("beacon_scan_mode", scanMode);
                    }

                    builder.setScanMode(scanMode);

                    int sdkVersion = android.os.Build.VERSION.SDK_INT;

                    // One advertisement and aggressive matching are enough to report a device, and
                    // every matching packet produces a result.
                    builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
                    builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

                    // setLegacy exists only from API 26, which is why the version check is needed.
                    if (sdkVersion >= 26) {
                        builder.setLegacy(false);
                        ScanModeHelper.applyLegacyMode(builder);
                    }

                    scanSettings = builder.build();
                }
            }
        }

        // A stored interval of zero or less turns the periodic rescan off. Example: with the
        // default, the first restart runs 300,000 ms after construction and then every 300,000 ms.
        long refreshInterval = REFRESH_INTERVAL_MS;
        String apiKey = User.getApiKey(context);
        if (!apiKey.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences(apiKey, Context.MODE_PRIVATE);
            refreshInterval = prefs.getLong("beacon_force_refresh_interval", REFRESH_INTERVAL_MS);
        }

        if (refreshInterval > 0) {

            // The field initializer sets refreshLock before this constructor body runs, so it is
            // non-null here.
            synchronized (this.refreshLock) {
                if (this.refreshTask == null) {
                    this.refreshTask = new RescanTask(this);
                    timer.scheduleAtFixedRate(this.refreshTask, refreshInterval, refreshInterval);
                }
            }
        }

    }

    @Override
    public final String getServiceName() {
        return "BEACON";
    }

    public BluetoothLeScanner scanner;
    public ScanSettings scanSettings;
    /**
     * Largest result age in nanoseconds seen so far, including results that were then dropped as
     * too old.
     */
    public long maxLatencyNanos;
    /**
     * Non-null while a pending-intent scan is registered; startScan refuses to start another scan
     * until stopScan clears it.
     */
    public PendingIntent scanIntent;
    /**
     * Callback for the pre-API-26 path; stopScan acts only when it is set.
     */
    public ScanResultListener callback;
    public final Object refreshLock = new Object();
    public RescanTask refreshTask;

    public final BeaconDevice findDevice(String address) {
        synchronized (lock) {
            return devices.get(address);
        }
    }

    public final synchronized void handleScanResult(ScanResult scanResult) {

        if (scanResult == null) {
            return;
        }

        scanResult.toString();

        BluetoothDevice device = scanResult.getDevice();
        if (device == null) {
            return;
        }

        final String address = device.getAddress();

        // Both timestamps use the elapsed-realtime clock in nanoseconds. Example: a result stamped
        // 12 s ago has an age of 12e9, raises maxLatencyNanos if that is larger, and is then
        // dropped because 12e9 ≥ 10e9.
        final long age = SystemClock.elapsedRealtimeNanos() - scanResult.getTimestampNanos();

        if (age > this.maxLatencyNanos) {
            this.maxLatencyNanos = age;
        }

        if (age >= SCAN_TIMEOUT_NANOS) {
            return;
        }

        BeaconDevice beacon = findDevice(address);

        // An address not in devices triggers a full stop and restart, which rebuilds the filters
        // from the current map, and nothing else.
        if (beacon == null) {
            restartScan();
            return;
        }

        // A connection object is created for the device; failures are printed and do not stop the
        // notification below.
        try {
            new ZalnovelBluetoothConnection(context, device, true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // registry stays null until this service is registered.
        if (registry != null) {
            registry.notifyDeviceDetected(beacon);
        }

    }

    public final boolean restartScan() {
        boolean success = true;
        synchronized (lock) {
            // &= does not short-circuit, so startScan runs even when stopScan failed; the result
            // is true only if both calls succeed.
            success &= this.stopScan();
            success &= this.startScan();
        }
        return success;
    }

    public final boolean startScan() {
        boolean result = false;

        synchronized (lock) {
            try {
                ArrayList<ScanFilter> filter = new ArrayList();

                // Builds one address filter per known device.
                for (Map.Entry<String, BeaconDevice> entry : devices.entrySet()) {
                    BeaconDevice device = entry.getValue();

                    ScanFilter.Builder builder = new ScanFilter.Builder();

                    builder.setDeviceAddress(entry.getKey());

                    filter.add(builder.build());
                }

                // With no known devices nothing is started, yet the call reports success.
                if (filter.isEmpty()) {
                    return true;
                }

                if (android.os.Build.VERSION.SDK_INT >= 26) {

                    // A held PendingIntent means a scan is already registered, so the method
                    // returns false instead of starting a second one.
                    if (this.scanIntent != null) {
                        return false;
                    }

                    Intent intent = new Intent(this.context, BeaconScanReceiver.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent
                    // identity every time, and stopScan relies on this.
                    this.scanIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    int status = this.scanner.startScan(filter, this.scanSettings, this.scanIntent);
                    // A non-zero status means the scan did not start; the thrown exception is
                    // caught below and the method returns false.
                    if (status != 0) {
                        throw new Exception();
                    }

                } else {

                    // A fresh callback is made on each start, and stopScan needs this same object
                    // to stop the scan.
                    this.callback = new ScanResultListener(this.context);

                    this.scanner.startScan(filter, this.scanSettings, this.callback);
                }

                result = true;

            } catch (Exception e) {
                // Ignored
            }
        }

        return result;
    }


    public final boolean stopScan() {

        boolean result = false;
        synchronized (lock) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= 26) {

                    // When no intent is held, an equal one is rebuilt from the same component and
                    // request code. PendingIntents compare by these, so the stop still matches a
                    // scan registered earlier.
                    if (this.scanIntent == null) {
                        Intent intent = new Intent(this.context, BeaconScanReceiver.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.scanIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    this.scanner.stopScan(this.scanIntent);

                    // Cancelling and clearing the intent lets the next startScan register a new
                    // scan.
                    this.scanIntent.cancel();

                    this.scanIntent = null;

                } else {

                    if (this.callback != null) {
                        this.scanner.stopScan(this.callback);

                        this.callback = null;
                    }

                }

                result = true;

            } catch (Exception e) {
                // Ignored
            }
        }

        return result;
    }

}
