/*
 * Drives the device scan screen: from the screen's launch intent it picks how to scan, and when a
 * scanned device is chosen it builds the Intent that opens the device link screen. The constructor
 * reads the replacement extras and then calls initFromIntent, which sets connectionState to 0 and
 * installs scanReceiver and scanner. startNewDevice, startChildDevice and startParentDevice each
 * run createDeviceIntent. Each of its three exception types becomes an error runnable posted to
 * the main thread. The device's address is also passed to scanner.ignoreAddress, and
 * connectionState goes back to 0. stopScan deactivates the scanner and unregisters scanReceiver
 * before a link screen is started.
 */
package app.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;

import app.background.ProfileEditor;
import app.bluetooth.scan.BleScanner;
import broadcast.BroadcastHelper;
import app.data.User;
import app.device.UnsupportedDevice;
import util.ActionType;
import app.tasks3.InvitationsLoadTask;
import app.tasks.BackgroundTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceLinker {
    /**
     * The scan screen; every use casts it to BluetoothBaseActivity or ScanDeviceActivity, so only
     * such an activity can be passed in.
     */
    public final ScanDeviceContext view;
    public final DeviceValidator deviceStore;
    /**
     * Set only on the device_info path of initFromIntent, from a parcel or else from JSON; it
     * stays null on the other paths.
     */
    public Device currentDevice;
    public final BroadcastHelper broadcastManager;
    /**
     * Read once from the launch intent in the constructor; replacedDevice is null whenever
     * isReplacement is false.
     */
    public final boolean isReplacement;
    public final Device replacedDevice;
    /**
     * Holds either the ScanReceiver registered through broadcastManager or a receiver handed
     * straight to BleScanner; stopScan tries to unregister whichever it holds.
     */
    public BroadcastReceiver scanReceiver;
    /**
     * Reset to 0 by initFromIntent and after every rejected or unsupported device.
     */
    public int connectionState = 0;
    /**
     * Replaced whenever a scan is set up; both places that replace it first deactivate the old
     * one, so an older scanner is not left running.
     */
    public BleScanner scanner;

    /**
     * The replacement extras are read before initFromIntent runs, so they are already final when
     * the scan starts.
     */
    public DeviceLinker(ScanDeviceContext view) {
        this.view = view;
        this.deviceStore = new DeviceValidator();
        this.broadcastManager = BroadcastHelper.getInstance((BluetoothBaseActivity) view);
        Intent intent = ((BluetoothBaseActivity) view).getIntent();
        isReplacement = intent.getBooleanExtra("replacement", false);
        if (isReplacement) replacedDevice = intent.getParcelableExtra("replacement_device");
        else replacedDevice = null;
        initFromIntent();
    }

    /**
     * Receiver of the open scan's updates; app.background.ProfileEditor case 1 handles each one.
     */
    public static final class ScanReceiver extends BroadcastReceiver {
        public final DeviceLinker scanController;

        public ScanReceiver(DeviceLinker scanController) {
            this.scanController = scanController;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts its own thread, so updates can be handled concurrently and
            // finish out of order.
            new Thread(new ProfileEditor(this, context, intent, 1)).start();
        }
    }

    /**
     * Mutates the passed device with the launch intent's type, desc, buttonType and kitUid. It
     * checks the device against the expected original type, kit and category. It returns an Intent
     * for DeviceLinkActivity carrying the device, the category ordinal and the room and
     * replacement extras.
     */
    public Intent createDeviceIntent(Device device) throws DeviceException, ActionException, OriginalTypeMismatchException {
        BluetoothBaseActivity activity = (BluetoothBaseActivity) this.view;
        Intent intent = new Intent(activity, DeviceLinkActivity.class);

        Intent activityIntent = activity.getIntent();

        if (activityIntent.hasExtra("type"))
            device.type = Device.DeviceType.valueOf(activityIntent.getStringExtra("type"));

        if (activityIntent.hasExtra("desc"))
            device.desc = activityIntent.getStringExtra("desc");

        // A scanned device whose original type differs from the expected one is rejected with
        // OriginalTypeMismatchException.
        if (activityIntent.hasExtra("original_type")) {
            Device.DeviceType originalType = Device.DeviceType.valueOf(activityIntent.getStringExtra("original_type"));
            if (device.originalType != originalType) throw new OriginalTypeMismatchException();
        }

        if (activityIntent.hasExtra("button_type")) {
            Device.ButtonType buttonType = (Device.ButtonType) activityIntent.getSerializableExtra("button_type");
            device.buttonType = buttonType;
        }

        // A kit_uid extra needs a stored kit device that accepts this device into its group; a
        // missing kit device or a refusal throws ActionException.
        if (activityIntent.hasExtra("kit_uid")) {
            String kitUid = activityIntent.getStringExtra("kit_uid");
            Device kitDevice = Device.getDevice(activity, kitUid);
            if (kitDevice != null && kitDevice.isDeviceGroupable(activity, device)) {
                device.kitUid = kitUid;
            } else {
                throw new ActionException();
            }
        }

        intent.putExtra("device", device);

        DeviceGroup category = null;
        if (activityIntent.hasExtra("category")) {
            try {
                // An int that DeviceGroup cannot build a group from leaves category null.
                category = new DeviceGroup(activityIntent.getIntExtra("category", -1));
            } catch (Exception ex) {
                category = null;
            }
            // When category is null, reading category.type throws, the generic catch below
            // swallows it and no category check runs; a null originalType is swallowed the same
            // way.
            try {
                boolean valid = false;
                // valid starts true for a device bound to a kit: a kit_uid extra, or a non-empty
                // kitUid that differs from the device's own uid.
                if (activityIntent.hasExtra("kit_uid") || (device.kitUid != null && !device.kitUid.isEmpty() && !device.kitUid.equals(device.uid))) {
                    valid = true;
                }
                Device.DeviceType originalType = device.originalType;
                // Compatibility of the original device type (by ordinal) with the chosen category
                switch (ActionType.ordinal(category.type)) {
                    // In each category case the first ordinal list forces valid to true, and the
                    // second list, where present, keeps the kit-based value. Any other type sets
                    // it false. Example: in category 0, original ordinal 2 passes only with a kit,
                    // while ordinal 5 fails and throws DeviceException.
                    case 0:
                        switch (originalType.ordinal()) {
                            case 1, 10, 12, 17, 22, 24, 29, 39, 40:
                                valid = true;
                                break;
                            case 2, 3, 42:
                                break;
                            default:
                                valid = false;
                                break;
                        }
                        break;
                    case 1:
                        switch (originalType.ordinal()) {
                            case 3, 4, 12, 19, 42, 50, 52, 54, 55, 56, 57, 59, 60, 61, 62, 63, 64, 66:
                                valid = true;
                                break;
                            case 29, 39, 53:
                                break;
                            default:
                                valid = false;
                                break;
                        }
                        break;
                    case 2:
                        switch (originalType.ordinal()) {
                            case 9, 12, 19:
                                valid = true;
                                break;
                            case 29, 39:
                                break;
                            default:
                                valid = false;
                                break;
                        }
                        break;
                    // Categories 3 and 4 have no kit-dependent list, so a kit does not let an
                    // unlisted type through.
                    case 3:
                        switch (originalType.ordinal()) {
                            case 2, 3, 26, 58 -> valid = true;
                            default -> valid = false;
                        }
                        break;
                    case 4:
                        switch (originalType.ordinal()) {
                            case 2, 3, 12, 19, 24, 26:
                                valid = true;
                                break;
                            default:
                                valid = false;
                                break;
                        }
                        break;
                    // Any other category ordinal accepts every original type, with or without a
                    // kit.
                    default:
                        valid = true;
                        break;
                }
                // This DeviceException is rethrown just below, so category mismatches reach the
                // caller.
                if (!valid) throw new DeviceException();
            } catch (DeviceException e) {
                throw e;
            } catch (Exception e) {
                // ignored
            }
        }

        // Sends the ordinal of the category actually built, not the raw extra, and -1 when
        // category is null.
        intent.putExtra("category", category == null ? -1 : ActionType.ordinal(category.type));
        if (activityIntent.hasExtra("room")) {
            intent.putExtra("room", activityIntent.getStringExtra("room"));
        }
        if (activityIntent.hasExtra("room_editable")) {
            intent.putExtra("room_editable", activityIntent.getBooleanExtra("room_editable", true));
        }
        if (activityIntent.hasExtra("replacement")) {
            intent.putExtra("replacement", activityIntent.getBooleanExtra("replacement", true));
        }

        return intent;
    }

    /**
     * Broadcast-based scan: the receiver listens for the update action through broadcastManager.
     * The new BleScanner, mode 1 with the user's superuser flag, gets no receiver of its own.
     */
    public void registerScanReceiver() {
        scanReceiver = new ScanReceiver(this);

        IntentFilter filter = new IntentFilter("ZalnovelBluetoothScan.Update");
        broadcastManager.registerReceiver(scanReceiver, filter);

        if (scanner != null) scanner.setScanActive(false);
        scanner = new BleScanner(
                (BluetoothBaseActivity) view,
                1,
                User.isSuperuser((BluetoothBaseActivity) view),
                null
        );
    }

    /**
     * The scan is stopped before the intent is built, so a rejected device leaves it stopped while
     * the error runnable runs. On success the link screen opens with request code 0 and the NO_KIT
     * role.
     */
    public void startNewDevice(Device device) {
        try {
            stopScan();
            Intent intent = createDeviceIntent(device);
            intent.putExtra("preconfigured_kit", KitRole.NO_KIT);
            ((BluetoothBaseActivity) view).startActivityForResult(intent, 0);
        } catch (DeviceException ex) {
            // Posting through a main-looper Handler lets this error path run from whatever thread
            // called in.
            new Handler(Looper.getMainLooper()).post(new ScanDeviceRunnable(view, 2));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (ActionException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanDeviceTask2(view, 2));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (OriginalTypeMismatchException ex) {
            new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(5, view));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        }
    }

    /**
     * The child is rejected at once when the launch intent names a different kit than
     * parentDevice. Otherwise the intent gets the CHILD role and the parent device, with request
     * code 1. Here stopScan runs only after the intent was built, so a rejected child leaves the
     * scan running.
     */
    public void startChildDevice(Device device, Device parentDevice) {
        Activity activity = (BluetoothBaseActivity) view;
        Intent activityIntent = activity.getIntent();
        if (activityIntent.hasExtra("kit_uid") && !activityIntent.getStringExtra("kit_uid").equals(parentDevice.uid)) {
            new Handler(Looper.getMainLooper()).post(new ScanDeviceRunnable2(view, 1));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
            return;
        }
        try {
            Intent intent = createDeviceIntent(device);
            intent.putExtra("preconfigured_kit", KitRole.CHILD);
            intent.putExtra("parent_device", parentDevice);
            stopScan();
            ((BluetoothBaseActivity) view).startActivityForResult(intent, 1);
        } catch (DeviceException ex) {
            new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(5, view));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (ActionException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanDeviceTask(view, 2));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (OriginalTypeMismatchException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanPermissionTask(view, 2));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        }
    }

    /**
     * Same flow as startNewDevice, with the PARENT role, the children list and request code 0.
     */
    public void startParentDevice(Device device, ArrayList<Device> childList) {
        stopScan();
        try {
            Intent intent = createDeviceIntent(device);
            intent.putExtra("preconfigured_kit", KitRole.PARENT);
            intent.putExtra("children_list", childList);
            ((BluetoothBaseActivity) view).startActivityForResult(intent, 0);
        } catch (DeviceException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanPermissionTask(view, 1));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (ActionException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanDeviceRunnable(view, 1));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        } catch (OriginalTypeMismatchException ex) {
            new Handler(Looper.getMainLooper()).post(new ScanDeviceTask2(view, 1));
            scanner.ignoreAddress(device.getAddress());
            connectionState = 0;
        }
    }

    /**
     * Wraps an id with no known device in UnsupportedDevice and passes its address to
     * ignoreAddress. It then hands the device to BackgroundTask 8 on the main thread.
     */
    public void startDeviceById(String bluetoothId) {
        UnsupportedDevice device = new UnsupportedDevice();
        device.setBluetoothId(bluetoothId);
        scanner.ignoreAddress(device.getAddress());
        connectionState = 0;
        new Handler(Looper.getMainLooper()).post(new BackgroundTask(8, this, device));
    }

    /**
     * The error runnable is posted first; the address built from the id is then ignored and
     * connectionState reset.
     */
    public void failForBluetoothId(String bluetoothId) {
        new Handler(Looper.getMainLooper()).post(new ScanDeviceTask(view, 1));
        UnsupportedDevice device = new UnsupportedDevice();
        device.setBluetoothId(bluetoothId);
        scanner.ignoreAddress(device.getAddress());
        connectionState = 0;
    }

    /**
     * device_info scans for one known device and list_type scans for a list. Anything else runs
     * the broadcast scan and shows the listening state.
     */
    public void initFromIntent() {
        connectionState = 0;

        Activity activity = (BluetoothBaseActivity) view;
        Intent intent = activity.getIntent();

        if (intent.hasExtra("device_info")) {
            Intent activityIntent = activity.getIntent();
            try {
                currentDevice = activityIntent.getParcelableExtra("device_info");
                // A null parcel is turned into an exception so the fallback runs and reads
                // device_info as a JSON string.
                if (currentDevice == null) throw new IllegalStateException();
            } catch (Exception ex) {
                try {
                    String deviceJson = activityIntent.getStringExtra("device_info");
                    currentDevice = Device.parseJSON(new JSONObject(deviceJson));
                } catch (JSONException | DeviceTypeNotSupportedException ex2) {
                    ex2.printStackTrace();
                    // finish() does not stop this method, so a failed parse returns here with
                    // currentDevice still null.
                    activity.finish();
                    return;
                }
            }
            String description = "";
            try {
                description = currentDevice.desc;
                // A device without desc is described by the default name of its type.
                if (description == null) {
                    description = Device.createFromType(currentDevice.type, currentDevice.type)
                            .getDeviceName((BluetoothBaseActivity) view);
                }
                ((ScanDeviceActivity) view).discoveryDescription.setText(
                        ((ScanDeviceActivity) view).getString(R.string.put_phone_near_device, description));
            } catch (DeviceTypeNotSupportedException ex) {
                ex.printStackTrace();
                // Unlike the parse failure above, this path does not return and goes on to set up
                // the scanner.
                activity.finish();
            }

            int requestCode = activityIntent.getIntExtra("request_code", -1);
            // Request code 1 switches to the broadcast scan and returns. Codes 7, 6 and 12 each
            // pick their own receiver. Any other code, including a missing one read as -1, uses
            // ScanResultReturnReceiver with the launch intent.
            switch (requestCode) {
                case 1 -> {
                    registerScanReceiver();
                    return;
                }
                case 7 -> scanReceiver = new ScanResultReceiver(this);
                case 6 -> scanReceiver = new BrainConfigScanReceiver(this);
                case 12 -> scanReceiver = new BluetoothScanReceiver(this);
                default -> {
                    scanReceiver = new ScanResultReturnReceiver(this, activityIntent);
                }
            }

            if (scanner != null) scanner.setScanActive(false);
            // Mode 4 scanner that gets the receiver directly and is given the device's uid and
            // address as its filter.
            scanner = new BleScanner(
                    (BluetoothBaseActivity) view,
                    4,
                    User.isSuperuser((BluetoothBaseActivity) view),
                    scanReceiver,
                    new String[]{currentDevice.uid, currentDevice.getAddress()}
            );
        } else if (intent.hasExtra("list_type")) {
            Intent activityIntent = activity.getIntent();
            scanReceiver = new DeviceScanReceiver(this, activityIntent);
            if (scanner != null) scanner.setScanActive(false);
            // Mode 6 scanner with DeviceScanReceiver and an empty filter array.
            scanner = new BleScanner(
                    (BluetoothBaseActivity) view,
                    6,
                    User.isSuperuser((BluetoothBaseActivity) view),
                    scanReceiver,
                    new String[0]
            );
        } else {
            registerScanReceiver();
            ((ScanDeviceActivity) view).showListening();
        }
    }

    /**
     * Can be called more than once: a null scanner is skipped, and any exception from
     * unregistering is swallowed. Such an exception could come from a null receiver or one handed
     * to BleScanner instead of broadcastManager.
     */
    public void stopScan() {
        if (scanner != null) scanner.setScanActive(false);
        try {
            broadcastManager.unregisterReceiver(scanReceiver);
        } catch (Exception ignored) {
        }
    }
}
