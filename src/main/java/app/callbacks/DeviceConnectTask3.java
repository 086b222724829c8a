/*
 * Runnable whose kind picks one of three jobs and how payload is cast. Kind 0 takes a
 * DevicePresenter and makes up to five attempts. Each adds an ACTIVE_BRAIN device to a mode or
 * enables pairing for any other device, repairing a rejected bluetooth key between attempts. A
 * success or failure task is then posted to the main looper. Kind 1 takes a DevicePresenter, sets
 * testing mode, saves the returned Device and passes it to the presenter. Any other kind takes a
 * UserHolder and stores forceFlag as the user's position-sharing setting.
 */
package app.callbacks;

import account.UserHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.device.BrainDevice;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceConnectTask3 implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean forceFlag;

    public DeviceConnectTask3(int kind, Object payload, boolean forceFlag) {
        this.kind = kind;
        this.payload = payload;
        this.forceFlag = forceFlag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DevicePresenter devicePresenter = (DevicePresenter) this.payload;
                app.callbacks.DeviceCommands deviceCommands = devicePresenter.callbacks;
                // Starting false means five attempts without a clean call end in the failure task.
                boolean succeeded = false;
                int i = 0;
                ConnectionTarget connectionTarget;
                // Up to five attempts; a stale bluetooth key is refreshed or re-created before retrying
                while (true) {
                    connectionTarget = devicePresenter.activity;
                    // connectionTarget is assigned before this check, so it is definitely set for
                    // the posts after the loop, whichever way the loop ends.
                    if (i >= 5) {
                        break;
                    }
                    // Posts a SettingsTask carrying the attempt index i, 0 to 4, before each
                    // attempt.
                    new Handler(Looper.getMainLooper()).post(new SettingsTask(i, 0, devicePresenter));
                    attempt: {
                        try {
                            Device device = devicePresenter.device;
                            // ACTIVE_BRAIN devices go through addDeviceToMode with just the uid;
                            // any other type goes through setPairingEnable with the whole Device.
                            if (device.type == Device.DeviceType.ACTIVE_BRAIN) {
                                deviceCommands.addDeviceToMode((ZalnovelActivity) connectionTarget, device.uid, this.forceFlag);
                            } else {
                                deviceCommands.setPairingEnable((ZalnovelActivity) connectionTarget, device, this.forceFlag);
                            }
                            // Reached only when the call above returned without throwing.
                            succeeded = true;
                        } catch (com.sylemex.everoulibrary.managers.BluetoothManager.InvalidBluetoothKeyException e) {
                            e.printStackTrace();
                            try {
                                // Fetches the server's origin and bluetooth key for this uid, to
                                // compare with the local copy.
                                Device originKeyInfo = DeviceManager.getInstance((Context) connectionTarget).getOriginKeyInfo(devicePresenter.device.uid);
                                // The local keys are replaced only when the server has both values
                                // and at least one differs. Otherwise control falls through to the
                                // key exchange. Example: same origin but a different key means
                                // update, save and retry.
                                if (originKeyInfo.getOrigin() != null && originKeyInfo.getBluetoothKey() != null && (!originKeyInfo.getOrigin().equals(devicePresenter.device.getOrigin()) || !originKeyInfo.getBluetoothKey().equals(devicePresenter.device.getBluetoothKey()))) {
                                    devicePresenter.device.setOrigin(originKeyInfo.getOrigin());
                                    devicePresenter.device.setBluetoothKey(originKeyInfo.getBluetoothKey());
                                    DatabaseManager.getInstance((Context) connectionTarget).saveDevice(devicePresenter.device);
                                    // Leaves the labelled block with succeeded unchanged, skips the key
                                    // exchange and goes on to the next attempt.
                                    break attempt;
                                }
                            } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                                // A failed lookup is only logged; control still reaches the key
                                // exchange below.
                                e2.printStackTrace();
                            }
                            try {
                                Context context = (Context) connectionTarget;
                                Device device2 = devicePresenter.device;
                                DeviceLinkManager instance = DeviceLinkManager.getInstance(context);
                                // Creates new keys through a CREATE_USER exchange. On success succeeded is
                                // not set, so the loop runs the next attempt with the new keys.
                                instance.exchangeKeys(device2, BleCommandSession.Command.CREATE_USER, null);
                                devicePresenter.device = device2;
                            } catch (Exception e2) {
                                // A failed exchange is logged, and the loop goes on to the next
                                // attempt.
                                e2.printStackTrace();
                                succeeded = false;
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            succeeded = false;
                        }
                        // Only a clean call ends the loop early; every repair path leaves
                        // succeeded false and reaches i++.
                        if (succeeded) {
                            break;
                        }
                    }
                    i++;
                }
                // Example: the key is rejected on attempt 0 and repaired, then accepted on attempt
                // 1. succeeded is then true and DeviceSettingsTask3 is posted.
                if (succeeded) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(connectionTarget, 4));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(connectionTarget, 6));
                }
                return;
            case 1:
                DevicePresenter devicePresenter2 = (DevicePresenter) this.payload;
                ConnectionTarget connectionTarget2 = devicePresenter2.activity;
                try {
                    DeviceCommands deviceCommands2 = devicePresenter2.callbacks;
                    ZalnovelActivity zalnovelActivity = (ZalnovelActivity) connectionTarget2;
                    BeaconDevice beaconDevice = devicePresenter2.device;
                    // The last argument is true when the presenter's device is a BrainDevice.
                    Device testing = deviceCommands2.setTesting(zalnovelActivity, beaconDevice.uid, this.forceFlag, beaconDevice instanceof BrainDevice);
                    DatabaseManager.getInstance((Context) connectionTarget2).saveDevice(testing);
                    devicePresenter2.setDevice(testing);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e4) {
                    e4.printStackTrace();
                    devicePresenter2.setDevice(devicePresenter2.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e5) {
                    e5.printStackTrace();
                    // The device no longer exists on the server, so its local data is deleted.
                    devicePresenter2.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e6) {
                    e6.printStackTrace();
                    // On an unknown error the posted task runs on the main thread, and the
                    // presenter keeps its current device.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(connectionTarget2, 4));
                    devicePresenter2.setDevice(devicePresenter2.device);
                }
                return;
            default:
                UserHolder userHolder = (UserHolder) this.payload;
                // In this branch forceFlag is not a force option but the new on/off value.
                boolean sharePosition = this.forceFlag;
                // The user's on/off account setting is position sharing (share_position_enabled).
                userHolder.user.sharePositionEnabled = sharePosition;
                // The holder's context is cast to Context to save the user.
                userHolder.user.save((Context) userHolder.context);
                return;
        }
    }
}
