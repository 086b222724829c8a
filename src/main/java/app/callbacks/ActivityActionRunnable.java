/*
 * Runs one of two device-linking follow-ups chosen by kind, with its three inputs passed untyped
 * and cast per branch. Kind 0 relinks a device that is already set up and starts geofencing. It
 * then either returns the created device to the calling screen or resets and navigates on; its
 * failures are posted to the main thread as DeviceLinkRunnable tasks or close the screen. Any
 * other kind validates a scanned Bluetooth device read from an intent and routes it to the linker
 * as a new, parent, child or replacement device, and each failure resets the linker's connection
 * state.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.device.UnsupportedDevice;
import device.ui.ConnectingDialogFragment;
import geofence.GeofenceManager;
import app.background.TaskRunnable2;
import app.data.DeviceTreeNode;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.NeedLocationCoordinatesException;
import com.sylemex.sentiolibrary.exceptions.NeedsInternetConnectionDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;

import org.json.JSONException;

public final class ActivityActionRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 for relinking, any other value for scan validation.
     */
    public final int kind;
    /**
     * For kind 0, context, data and extra must be a DeviceSetupPresenter, ConnectingDialogFragment
     * and Device; for other kinds they must be a DeviceLinker, Intent and Context, or run fails
     * with ClassCastException.
     */
    public final Object context;
    public final Object data;
    public final Object extra;

    public ActivityActionRunnable(Object context, Object data, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DeviceSetupPresenter presenter = (DeviceSetupPresenter) context;
                ConnectingDialogFragment dialog = (ConnectingDialogFragment) data;
                Device createdDevice = (Device) extra;

                ActionCallback callback = presenter.activity;
                try {
                    // Relinking comes first: if it throws, geofencing is not started and neither
                    // the result nor the navigation happens.
                    presenter.helper.relinkDevice(presenter.device, dialog);
                    // The presenter's activity is cast to both Context and ZalnovelActivity, so it
                    // must be both.
                    final GeofenceManager geofenceManager = GeofenceManager.getInstance((Context) callback);
                    geofenceManager.start();

                    // A replacement flow hands the new device back as RESULT_OK under the device
                    // extra and closes this screen instead of navigating.
                    if (presenter.replacement) {
                        Intent intent = new Intent();
                        intent.putExtra("device", createdDevice);
                        ((ZalnovelActivity) callback).setResult(Activity.RESULT_OK, intent);
                        ((ZalnovelActivity) callback).finish();
                    } else {
                        if (presenter.resetDevice != null)
                            presenter.resetAndSaveDevice();
                        presenter.navigateByKitType();
                    }
                } catch (NeedsInternetConnectionDeviceActionException e) {
                    e.printStackTrace();
                    // UI follow-ups are posted to the main looper so they run on the main thread
                    // whichever thread runs this; kind 1 is used for a missing connection and kind
                    // 0 below for missing coordinates.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new DeviceLinkRunnable(callback, 1));
                } catch (NeedLocationCoordinatesException e) {
                    e.printStackTrace();
                    Handler h = new Handler(Looper.getMainLooper());
                    callback = presenter.activity;
                    h.post(new DeviceLinkRunnable(callback, 0));
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                    presenter.finishUnlessTesting();
                }
                return;
            }

            default: {
                DeviceLinker linker = (DeviceLinker) context;
                Intent intent = (Intent) data;
                Context appContext = (Context) extra;
                Device deviceToReplace = linker.replacedDevice;
                final int CONNECTED_STATE = 1;
                // The state is set to 1 before validation; each catch below puts it back to 0,
                // while on success the start methods take over.
                linker.connectionState = CONNECTED_STATE;
                // The bluetooth_id extra must be present; the upper-cased ID is the one passed to
                // validation and to every later fallback call.
                String bluetoothId = intent.getStringExtra("bluetooth_id").toUpperCase();
                String scanData = intent.getStringExtra("data");
                try {
                    DeviceTreeNode node = linker.deviceStore.validateDevice((BluetoothBaseActivity) linker.view, bluetoothId, scanData);
                    Device device = node.device;
                    // Records the scanned type before a replacement can overwrite type with the
                    // replaced device's type.
                    device.originalType = device.type;

                    if (linker.isReplacement) {
                        // Only a different unit with the same original type may replace: it
                        // inherits description, external UID, type and room. Rescanning the
                        // replaced unit itself, or a type mismatch, ends here with nothing
                        // started.
                        if (!device.uid.equals(deviceToReplace.uid)
                                && device.type == deviceToReplace.originalType) {
                            device.desc = deviceToReplace.desc;
                            device.setExternalUid(deviceToReplace.getExternalUid());
                            device.type = deviceToReplace.type;
                            device.roomUid = deviceToReplace.roomUid;
                        } else
                            return;
                    }

                    BeaconDevice parent = node.parent;
                    // With no parent the device is started as new. A node whose parent is the
                    // device itself starts as a parent when it has children; with no children it
                    // falls through to startNewDevice.
                    if (parent != null) {
                        if (parent.uid.equals(device.uid) && !node.children.isEmpty()) {
                            linker.startParentDevice(device, node.children);
                            return;
                        } else if (!parent.uid.equals(device.uid)) {
                            // A child needs its parent stored locally under the parent's UID;
                            // without it the link fails for this Bluetooth ID.
                            Device storedParent = Device.getDevice(appContext, parent.uid);
                            if (storedParent == null) {
                                linker.failForBluetoothId(bluetoothId);
                                return;
                            }
                            linker.startChildDevice(device, storedParent);
                            return;
                        }
                    }
                    linker.startNewDevice(device);
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                    // Unsupported types, and below unknown validation errors and bad JSON, all
                    // fall back to starting the device by its ID.
                    linker.startDeviceById(bluetoothId);
                    linker.connectionState = 0;
                } catch (DeviceManager.DeviceAlreadyLinkedException e) {
                    e.printStackTrace();
                    UnsupportedDevice unsupported = new UnsupportedDevice();
                    unsupported.setBluetoothId(bluetoothId);
                    // An already linked device has its address ignored by the scanner and is
                    // posted to the main thread as a TaskRunnable2 of kind 4.
                    linker.scanner.ignoreAddress(unsupported.getAddress());
                    linker.connectionState = 0;
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new TaskRunnable2(4, linker, unsupported));
                    linker.connectionState = 0;
                } catch (DeviceManager.UnknownDeviceValidateErrorException | JSONException e) {
                    e.printStackTrace();
                    linker.startDeviceById(bluetoothId);
                    linker.connectionState = 0;
                }
            }
        }
    }
}
