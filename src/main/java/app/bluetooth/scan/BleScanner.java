/*
 * Runs one Bluetooth LE scan whose filters, callback, timeout and RSSI floor are chosen by the
 * mode given to the constructor, and reports progress as broadcasts on the "Update" action through
 * BroadcastHelper. The constructor builds the filters and a ScanCallback subclass for the mode,
 * then checks the adapter, scan availability and location permission, and starts the scan itself
 * when all of them pass. The callbacks read foundPackets, ignoredAddresses, rssiLimit and
 * requireValidation from this object and test packets with isMatchingPacket. setScanActive(false)
 * stops the scan, cancels the pending timeout task and empties the ignore list; it runs when
 * called directly or when stopReceiver gets an "Order" broadcast.
 */
package app.bluetooth.scan;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import scan.ScanModeHelper;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import app.background.TaskRunnable2;
import app.data.User;
import app.firmware.DeviceProfile;
import compat.DeviceIcons;
import broadcast.BroadcastHelper;
import ota.ble.OtaProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class BleScanner {
    public final Context context;
    /**
     * Registered for the device-found and device-not-found actions when a scan starts in any mode
     * other than 1. It may be null, in which case nothing is registered.
     */
    public final BroadcastReceiver extraReceiver;
    public final Handler handler;
    public final String targetDeviceName = "BLE_DEVICE";
    /**
     * Matching packets collected by the callbacks. Each callback adds one packet and clears the
     * list in the same call, so the list is empty between results.
     */
    public final ArrayList<ScanPacket> foundPackets;
    /**
     * Uppercase addresses whose results the callbacks drop. ignoreAddress and handleDeviceAddress
     * fill it, and it is cleared when the scan stops, so a new scan reports these devices again.
     */
    public final ArrayList<String> ignoredAddresses;
    /**
     * Registered for the "Order" action while scanning; any broadcast on that action stops the
     * scan.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setScanActive(false);
        }
    };
    /**
     * Delay before the timeout task runs: 30 000 ms by default, and 15 000 ms for modes 4, 6 and
     * 7.
     */
    public long scanTimeoutMs = TimeUnit.SECONDS.toMillis(30);
    public ScanSettings scanSettings;
    public ScanCallback scanCallback;
    public BluetoothLeScanner leScanner;
    public boolean scanning;
    /**
     * When true, isMatchingPacket also demands VALIDATION_UUID among the service UUIDs; the
     * constructor leaves it false.
     */
    public boolean requireValidation = false;
    /**
     * Strict lower bound: the callbacks accept a packet only when its RSSI is above this value, so
     * with -75 a reading of -75 is rejected and -74 is accepted.
     */
    public int rssiLimit = -75;
    public final int scanMode;
    public final ArrayList scanFilters = new ArrayList<ScanFilter>();
    /** Addresses the targeted scans (modes 4, 6, 7) reported found. */
    public static final java.util.HashSet<String> detectedDevices = new java.util.HashSet<>();

    public BleScanner(Context context, int mode, boolean wideRange, BroadcastReceiver extraReceiver, String... scanTypeArg) {
        this.ignoredAddresses = new ArrayList();
        this.context = context;
        this.extraReceiver = extraReceiver;
        this.requireValidation = false;
        // If wide range is enabled, the limit is forced to -95. Otherwise "rssi_limit" is read
        // from the preferences file named by User.getUid, defaulting to -95 when wideRange is set
        // and -75 when it is not. Mode 6 later overrides the value with -90.
        this.rssiLimit = !SystemUtils.isWideRangeEnabled()
                ? context.getSharedPreferences(User.getUid(context), 0).getInt("rssi_limit", wideRange ? -95 : -75)
                : -95;
        this.handler = new Handler(Looper.getMainLooper());
        this.foundPackets = new ArrayList();
        this.scanMode = mode;
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this.context);
        // Each profile that supplies a filter builder contributes one filter in the modes below; a
        // profile that returns null is skipped.
        List<DeviceProfile> profiles = new ArrayList<>();
        profiles.add(new OtaProfile());
        LinkedList<ScanFilter.Builder> filterBuilders = new LinkedList<>();
        Iterator<DeviceProfile> profileIterator = profiles.iterator();
        while (profileIterator.hasNext()) {
            ScanFilter.Builder scanFilterBuilder = profileIterator.next().createScanFilter();
            if (scanFilterBuilder != null) {
                filterBuilders.add(scanFilterBuilder);
            }
        }
        // Mode 1 uses the profile filters as built, plus one filter on the EFR service UUID, with
        // no address restriction.
        if (this.scanMode == 1) {
            Iterator<ScanFilter.Builder> scanFilterBuilderIterator = filterBuilders.iterator();
            while (scanFilterBuilderIterator.hasNext()) {
                this.scanFilters.add(scanFilterBuilderIterator.next().build());
            }
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(ScanPacket.EFR_UUID)).build());
            this.scanCallback = new ScanResultCallback(this, broadcastHelper);
        }
        else if (this.scanMode == 2) {
            // Mode 2 needs scanTypeArg[0]; the MAC derived from it pins every filter to that one
            // device.
            String currentDeviceMac = Device.getMAC(scanTypeArg[0]);
            Iterator<ScanFilter.Builder> scanFilterBuilderIterator = filterBuilders.iterator();
            while (scanFilterBuilderIterator.hasNext()) {
                this.scanFilters.add(scanFilterBuilderIterator.next().setDeviceAddress(currentDeviceMac).build());
            }
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(ScanPacket.EFR_UUID)).setDeviceAddress(currentDeviceMac).build());
            this.scanCallback = new MacScanCallback(this, broadcastHelper);
        } else if (this.scanMode == 4) {
            // Mode 4 needs two arguments: scanTypeArg[0] looks up the device handed to the
            // callback, and scanTypeArg[1] is the address every filter is pinned to.
            this.scanTimeoutMs = 15000;
            Device targetDevice = Device.getDevice(this.context, scanTypeArg[0]);
            String deviceMacString = scanTypeArg[1];
            Iterator<ScanFilter.Builder> scanFilterBuilderIterator = filterBuilders.iterator();
            while (scanFilterBuilderIterator.hasNext()) {
                this.scanFilters.add(scanFilterBuilderIterator.next().setDeviceAddress(deviceMacString).build());
            }
            this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(ScanPacket.EFR_UUID)).setDeviceAddress(deviceMacString).build());
            this.scanCallback = new DeviceScanCallback(this, broadcastHelper, scanTypeArg, targetDevice);
        }
        else if (this.scanMode == 6) {
            // Mode 6 adds one EFR-service filter for each active brain of the current location
            // where compareVersions("3.0", version) is zero or negative; other brains get no
            // filter. Modes not handled in this chain leave scanCallback null and scanFilters
            // empty.
            this.scanTimeoutMs = 15000;
            this.rssiLimit = -90;
            Iterator activeBrains = Location.getLocation(this.context).getDevicesByType(this.context, Device.DeviceType.ACTIVE_BRAIN).iterator();
            while (activeBrains.hasNext()) {
                Device brain = (Device) activeBrains.next();

                if (SystemUtils.compareVersions("3.0", brain.version) <= 0) {
                    this.scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(ScanPacket.EFR_UUID))).setDeviceAddress(brain.getAddress()).build());
                }
            }
            this.scanCallback = new ActiveBrainScanCallback(this, broadcastHelper);
        }
        else if (this.scanMode == 7) {
            this.scanTimeoutMs = 15000;
            // Mode 7 matches only by the advertised name "AppLoader".
            this.scanFilters.add(new ScanFilter.Builder().setDeviceName("AppLoader").build());
            this.scanCallback = new AppLoaderScanCallback(this, broadcastHelper);
        }
        BluetoothAdapter adapter = ((BluetoothManager) this.context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The checks run in order, and each failure sends one Update broadcast: a missing or
        // disabled adapter gives -1, an unavailable scan gives -2 (checked in mode 1 only), and
        // denied coarse location gives -3. The scan starts only when all checks pass.
        int permissionResult = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if ((adapter != null) && (adapter.isEnabled())) {
            if ((SystemUtils.isScanAvailable(this.context)) || (this.scanMode != 1)) {
                // -1 is PackageManager.PERMISSION_DENIED.
                if (permissionResult == -1) {
                    Intent permissionIntent = new Intent("ZalnovelBluetoothScan.Update");
                    permissionIntent.putExtra("result", -3);
                    broadcastHelper.sendBroadcast(permissionIntent);
                } else {
                    this.leScanner = adapter.getBluetoothLeScanner();
                    ScanSettings.Builder builder;
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Scan mode 2 is low latency and callback type 1 is all matches. On API 26
                        // and later, if the stored Bluetooth state has mode 4, legacy-only
                        // advertising is turned off before ScanModeHelper adjusts the builder.
                        // Older APIs set only the scan mode.
                        builder = new ScanSettings.Builder().setScanMode(2).setCallbackType(1);
                        BluetoothServices.BluetoothState bluetoothState = BluetoothServices.getBluetoothState(this.context);
                        if ((bluetoothState != null) && (bluetoothState.mode == 4)) {
                            builder.setLegacy(false);
                            ScanModeHelper.applyLegacyMode(builder);
                        }
                        this.scanSettings = builder.build();
                    } else {
                        builder = new ScanSettings.Builder();
                        this.scanSettings = builder.setScanMode(2).build();
                    }
                    this.setScanActive(true);
                }
            } else {
                Intent unavailableIntent = new Intent("ZalnovelBluetoothScan.Update");
                unavailableIntent.putExtra("result", -2);
                broadcastHelper.sendBroadcast(unavailableIntent);
            }
        } else {
            // The context must be an Activity here, because it is cast to launch the
            // enable-Bluetooth request with request code 1.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) this.context).startActivityForResult(enableIntent, 1);
            Intent disabledIntent = new Intent("ZalnovelBluetoothScan.Update");
            disabledIntent.putExtra("result", -1);
            broadcastHelper.sendBroadcast(disabledIntent);
        }
    }

    /**
     * Accepts a packet only if it parsed, lists at least two service UUIDs including EFR_UUID, and
     * carries exactly 16 bytes of manufacturer data. With requireValidation set, the packet must
     * also list VALIDATION_UUID. A null packet from a failed parse returns false.
     */
    public static boolean isMatchingPacket(BleScanner scanner, ScanPacket packet) {
        if (packet != null && packet.serviceUuids.size() >= 2 && packet.serviceUuids.contains(UUID.fromString(ScanPacket.EFR_UUID)) &&
                packet.data != null && packet.data.length == 16) {
            if (scanner.requireValidation) {
                return packet.serviceUuids.contains(UUID.fromString(ScanPacket.VALIDATION_UUID));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the address uppercased, so it matches the callbacks, which compare against the
     * uppercased scan address.
     */
    public final void ignoreAddress(String address) {
        if((!this.ignoredAddresses.contains(address))) {
            this.ignoredAddresses.add(address.toUpperCase());
        }

        Iterator addressIterator = this.ignoredAddresses.iterator();
        while(addressIterator.hasNext()) {
            Object ignoredAddress = addressIterator.next();

        }
    }

    /** A device in OTA mode was reported at this address: it is not reported again during this scan. */
    public final void handleDeviceAddress(String address) {
        // A null address is skipped. Repeated calls add duplicates, which the contains checks
        // tolerate.
        if (address != null) {
            this.ignoredAddresses.add(address.toUpperCase());
        }
    }

    /**
     * Starting registers the receivers and the timeout task only when not already scanning, then
     * starts the platform scan and broadcasts 5. Stopping tears everything down and broadcasts 6.
     * Both branches use the shared BroadcastHelper instance.
     */
    public final void setScanActive(boolean active) {
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

        if (active) {
            if (!this.scanning) {
                if (this.scanMode != 1) {
                    IntentFilter filter = new IntentFilter("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND");
                    filter.addAction("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND");

                    if (this.extraReceiver != null) {
                        broadcastHelper.registerReceiver(this.extraReceiver, filter);
                    }
                }
                // Posts the timeout task on the main looper. removeCallbacksAndMessages(null) in
                // the stop branch cancels it if the scan ends earlier.
                handler.postDelayed(new TaskRunnable2(20, this, broadcastHelper), this.scanTimeoutMs);
                IntentFilter stopFilter = new IntentFilter("ZalnovelBluetoothScan.Order");
                broadcastHelper.registerReceiver(stopReceiver, stopFilter);
            }

            this.scanning = true;

            // From Android 12 (S) the BLUETOOTH_SCAN check must return 0. If it does not, the flag
            // is already set, but startScan and the 5 broadcast are skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || 
                    DeviceIcons.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == 0) {
                this.leScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);

                Intent updateIntent = new Intent("ZalnovelBluetoothScan.Update");
                updateIntent.putExtra("result", 5);
                broadcastHelper.sendBroadcast(updateIntent);
            }
        } else {
            // The flag is cleared first, so a later start registers the receivers and the timeout
            // task again.
            this.scanning = false;

            if (this.leScanner != null && this.scanCallback != null) {
                try {
                    // Any exception from stopScan is swallowed, so the rest of the teardown still
                    // runs.
                    this.leScanner.stopScan(this.scanCallback);
                } catch (Exception e) {
                }
            }

            try {
                // An IllegalArgumentException here is logged and the teardown continues.
                broadcastHelper.unregisterReceiver(stopReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            handler.removeCallbacksAndMessages(null);

            // Clearing lets the next scan report addresses that were ignored during this one.
            this.ignoredAddresses.clear();
            this.ignoredAddresses.size();

            Intent updateIntent = new Intent("ZalnovelBluetoothScan.Update");
            updateIntent.putExtra("result", 6);
            broadcastHelper.sendBroadcast(updateIntent);
        }
    }
}
