package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.bluetooth.KeyedDeviceOrder;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.everoulibrary.model.BleCommandSession;

import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;
import app.callback.CardResponseHandler;
import app.callback.LinkResponseHandler;
import app.callback.ResponseHandler;
import app.data.BleDevice;
import app.device.BrainDevice;
import app.device.PlugDevice;
import app.device.UnsupportedDevice;
import util.BoolParser;
import app.requests.AutomatedActionRunner;
import app.requests.BluetoothSingleton;
import app.requests.BrainModeAddDeviceErrorListener;
import app.requests.BrainRebootErrorListener;
import app.requests.DeviceActiveRequest;
import app.requests.DeviceNfcListErrorListener;
import app.requests.DeviceRebootBleErrorListener;
import app.requests.DeviceRebootWifiErrorListener;
import app.requests.DeviceRequest;
import app.requests.DeviceUidPostRequest;
import app.requests.PairResponseListener;
import app.utilities.AppUtils;
import database.MainApplication;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class DeviceCommands {

    public final CallbackHost listener;

    public DeviceCommands(CallbackHost listener) {
        this.listener = listener;
    }

    /**
     * The device returned by the server update, not the one passed in, is what gets written to the
     * local database. If updateDevice throws, nothing is saved locally.
     */
    public static Device saveDevice(Context context, Device d) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        d = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).updateDevice(d);
        DatabaseManager.getInstance(context).saveDevice(d);
        return d;
    }

    /**
     * Set audioGain
     *
     * @param postPrivateKey the uid of the device
     * @param audioGain      the value audioGain as an int
     * @return the new Device state
     */
    public final Device setAudioGain(ZalnovelActivity context, String postPrivateKey, int audioGain) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        // Only the uid and the one field being changed are filled in. The full state comes back
        // from saveDevice.
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.audioGain = audioGain;
        return saveDevice(context, d);
    }

    /**
     * Set audioVolume
     *
     * @param postPrivateKey the uid of the device
     * @param audioVolume    the value audioVolume as an int
     * @return the new Device state
     */
    public final Device setAudioVolume(ZalnovelActivity context, String postPrivateKey, int audioVolume) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.audioVolume = audioVolume;
        return saveDevice(context, d);
    }

    /**
     * Set Siren
     *
     * @param postPrivateKey the uid of the device
     * @param siren          the seconds the siren stays active, enabled when greater than 0
     * @return the new Device state
     */

    public final Device setSiren(ZalnovelActivity context, String postPrivateKey, int siren) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        // Any value of 0 or below turns the siren off. The raw value is still stored as the active
        // seconds.
        d.siren = siren > 0;
        d.sirenSecondsActive = siren;
        return saveDevice(context, d);
    }

    /**
     * Set new brainDescription
     *
     * @param postPrivateKey the uid of the device
     * @param newDescription the newDescription as a String
     * @return the new Device state
     */
    public final Device setHubDescription(ZalnovelActivity context, String postPrivateKey, String newDescription) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.desc = newDescription;
        return saveDevice(context, d);
    }

    /**
     * Set disableControlAccess
     *
     * @param postPrivateKey       the uid of the device
     * @param disableControlAccess the disableControlAccess property as a boolean
     * @return the new Device state
     */
    public final Device setDisableControlAccess(ZalnovelActivity context, String postPrivateKey, boolean disableControlAccess) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.disableControlAccess = disableControlAccess;
        return saveDevice(context, d);
    }

    /**
     * Set accessEntryVehicle and accessEntryWalk
     *
     * @param postPrivateKey     the uid of the device
     * @param accessEntryVehicle the access mode for vehicle entry
     * @param accessEntryWalk    the access mode for walking entry
     * @return the new Device state
     */
    public final Device setAccessEntry(ZalnovelActivity context, String postPrivateKey, Device.AccessMode accessEntryVehicle, Device.AccessMode accessEntryWalk) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.accessEntryVehicle = accessEntryVehicle;
        d.accessEntryWalk = accessEntryWalk;
        return saveDevice(context, d);
    }

    /**
     * Set accessExitVehicle and accessExitWalk
     *
     * @param postPrivateKey    the uid of the device
     * @param accessExitVehicle the access mode for vehicle exit
     * @param accessExitWalk    the access mode for walking exit
     * @return the new Device state
     */
    public final Device setAccessExit(ZalnovelActivity context, String postPrivateKey, Device.AccessMode accessExitVehicle, Device.AccessMode accessExitWalk) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.accessExitVehicle = accessExitVehicle;
        d.accessExitWalk = accessExitWalk;
        return saveDevice(context, d);
    }

    /**
     * Set custom description
     *
     * @param postPrivateKey the uid of the device
     * @param newDescription the new description as a string
     * @return the new Device state
     */
    public final Device setDeviceDescription(ZalnovelActivity context, String postPrivateKey, String newDescription) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.desc = newDescription;
        return saveDevice(context, d);
    }

    /**
     * Set automatic opening mode
     *
     * @param postPrivateKey the uid of the device
     * @param mode           the opening mode as a boolean
     * @return the new Device state
     */
    public final Device setOpening(ZalnovelActivity context, String postPrivateKey, boolean mode) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        // The flag is sent as an int: 1 when enabled, 0 when disabled.
        d.opening = mode ? 1 : 0;
        return saveDevice(context, d);
    }

    /**
     * Set new installationNotes
     *
     * @param postPrivateKey       the uid of the device
     * @param newInstallationNotes the new text note as String
     * @param isBrain              whether the device is a brain
     * @return the new Device state
     */
    public final Device setInstallationNotes(ZalnovelActivity context, String postPrivateKey, String newInstallationNotes, boolean isBrain) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        Device d;
        if (isBrain) {
            d = new BrainDevice();
        } else {
            d = new UnsupportedDevice();
        }
        d.uid = postPrivateKey;
        d.installationNotes = newInstallationNotes;
        return saveDevice(context, d);
    }

    /**
     * Set new knockTimeout
     *
     * @param postPrivateKey      the uid of the device
     * @param secondsKnockTimeout the new knockTimeout as int
     * @return the new Device state
     */
    public final Device setKnockTimeout(Context context, String postPrivateKey, int secondsKnockTimeout) throws com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException, DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.knockTimeout = secondsKnockTimeout;
        return saveDevice(context, d);
    }

    /**
     * Request the server to send the NFC list to the device
     *
     * @param d the device
     */
    public final void sendNfcList(Context context, Device d) throws com.sylemex.sentiolibrary.managers.DeviceManager.DeviceNotConnectedToInternetException, com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException, DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException {
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        String postPrivateKey = d.uid;
        // This one-element array is a mutable holder shared with the response handler. The handler
        // stores the result in slot 0, and the array also serves as the monitor that is waited on.
        Pair<Integer, String>[] response = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(deviceManager.appContext, R.string.api_url, new StringBuilder(), "/api/1.0/device/nfc/list/send");
        DeviceRequest request = new DeviceRequest(deviceManager, url, new PairResponseListener(response, 3), new DeviceNfcListErrorListener(deviceManager.appContext, response), postPrivateKey);
        // wait() must be called while holding the array's monitor, or it throws
        // IllegalMonitorStateException. The request is enqueued inside it, so a response cannot
        // notify before wait() starts.
        synchronized (response) {
            MainApplication.instance.enqueue(request);
            try {
                response.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interruption is recorded as the result (-1, null), so the check below still
                // runs and sees a failure code instead of an empty slot.
                response[0] = new Pair<>(-1, null);
            }
            com.sylemex.sentiolibrary.managers.DeviceManager.checkConnectivityResponse(response[0]);
        }
    }

    /**
     * Change the roomUid
     *
     * @param postPrivateKey the uid of the device
     * @param roomUid        the new roomUid
     * @param isBrain        whether the device is a brain
     * @return the updated device
     */
    public final Device setRoomUid(Context context, String postPrivateKey, String roomUid, boolean isBrain) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        Device d;
        if (isBrain) {
            d = new BrainDevice();
        } else {
            d = new UnsupportedDevice();
        }
        d.uid = postPrivateKey;
        d.roomUid = roomUid;
        return saveDevice(context, d);
    }

    /**
     * Set new temperatures
     *
     * @param postPrivateKey    the uid of the device
     * @param temperatureHome   the new temperatureHome as double
     * @param temperatureAway   the new temperatureAway as double
     * @param temperatureSleep  the new temperatureSleep as double
     * @param temperatureFreeze the new temperatureFreeze as double
     * @return the new Device state
     */
    public final Device setTemperatures(ZalnovelActivity context, String postPrivateKey, double temperatureHome, double temperatureAway, double temperatureSleep, double temperatureFreeze) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.temperatureHome = temperatureHome;
        d.temperatureAway = temperatureAway;
        d.temperatureSleep = temperatureSleep;
        d.temperatureFreeze = temperatureFreeze;
        return saveDevice(context, d);
    }

    /**
     * Set the device to testing mode
     *
     * @param postPrivateKey the uid of the device
     * @param isTesting      the new state as a boolean
     * @param isBrain        whether the device is a brain
     * @return the new updated device
     */
    public final Device setTesting(ZalnovelActivity context, String postPrivateKey, boolean isTesting, boolean isBrain) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        Device d;
        if (isBrain) {
            d = new BrainDevice();
        } else {
            d = new UnsupportedDevice();
        }
        d.uid = postPrivateKey;
        d.isTesting = isTesting;
        return saveDevice(context, d);
    }

    /**
     * Set new thermostat mode
     *
     * @param postPrivateKey the uid of the device
     * @param thermostatMode the thermostat mode as int
     * @return the new Device state
     */
    public final Device setThermostatMode(ZalnovelActivity context, String postPrivateKey, int thermostatMode) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.thermostatMode = thermostatMode;
        return saveDevice(context, d);
    }

    /**
     * Configure TxPower and set extender as true
     *
     * @param txpower the TxPower value
     * @param device  the given device
     * @return the updated device
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the current device
     */
    public final Device setTxPower(Context context, int txpower, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        // The Bluetooth order is sent before the record is saved. If the order throws, nothing is
        // saved.
        GPIOrderManager.getInstance(context).setTxPower(device, true, txpower);
        Device d = new UnsupportedDevice();
        d.uid = device.uid;
        d.txpower = txpower;
        d.extender = 1;
        return saveDevice(context, d);
    }

    /**
     * Set the video resolution
     *
     * @param postPrivateKey        the uid of the device
     * @param enableVideoResolution the video resolution
     * @return the new Device state
     */
    public final Device setVideoResolution(ZalnovelActivity context, String postPrivateKey, Device.VideoResolution enableVideoResolution) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.videoResolution = enableVideoResolution;
        return saveDevice(context, d);
    }

    /**
     * Send the watchdog configuration to the device
     *
     * @param device                the given device
     * @param watchdogConfiguration the configuration to send
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final void setWatchdogConfiguration(Context context, Device device, GPIOrderManager.SecurityMode watchdogConfiguration) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException {
        // The Bluetooth singleton is built from the GPIOrderManager's own context, not from the
        // caller's context.
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.WATCH_DOG_CONFIGURATION;
        int aux = 0;
        // The mode value is written as a big-endian int. For example, a value of 2 becomes the
        // bytes 00 00 00 02.
        aux |= watchdogConfiguration.value;
        session.data = ByteBuffer.allocate(4).putInt(aux).array();
        try {
            // finishOrder only runs after a successful send. The failure path hands the session to
            // wrapUnknownError instead.
            singleton.sendOrder(session, device);
            singleton.finishOrder(session);
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Request a WiFi scan from the device
     *
     * @param device a Device
     * @throws GPIOrderManager.UnknownErrorException            there was and unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final void scanWifi(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.WifiStatusErrorException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.WIFI_SCAN;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            byte[] response = singleton.sendOrder(session, device);
            // The answer is only decoded (checked against the device key); the scan results
            // arrive later by broadcast.
            new com.sylemex.sentiolibrary.bluetooth.GeneralReadResponse(appContext, device.getBluetoothKey(), response);
            singleton.finishOrder(session);
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Check the WifiStatus for the device
     *
     * @param device a Device
     * @throws GPIOrderManager.UnknownErrorException            there was and unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     * @throws GPIOrderManager.WifiStatusErrorException         the device reported no WiFi connection
     */
    public final void checkWifiStatus(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.WifiStatusErrorException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.CHECK_WIFI_STATUS;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            byte[] response = singleton.sendOrder(session, device);
            com.sylemex.sentiolibrary.bluetooth.GeneralReadResponse status = new com.sylemex.sentiolibrary.bluetooth.GeneralReadResponse(appContext, device.getBluetoothKey(), response);
            singleton.finishOrder(session);

            // This check runs after finishOrder, so the session is already finished when the
            // exception is thrown. WifiStatusErrorException is not in the catch list, so it
            // reaches the caller unwrapped.
            if (ByteBuffer.wrap(status.data).getInt() == 0) {
                throw new GPIOrderManager.WifiStatusErrorException();
            }
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Set activateMovementBrains
     *
     * @param postPrivateKey         the uid of the device
     * @param activateMovementBrains the new activateMovementBrains as boolean
     * @return the new Device state
     */
    public final Device setActivateMovementBrains(ZalnovelActivity context, String postPrivateKey, boolean activateMovementBrains) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.activateMovementBrains = activateMovementBrains;
        return saveDevice(context, d);
    }

    /**
     * Run a trigger with a first-time enter localization event for the device
     *
     * @param device the given device
     * @throws Exception if the action fails
     */
    public final void sendEnterTrigger(ZalnovelActivity context, Device device) throws Exception {
        Trigger trigger = new Trigger();
        trigger.deviceEvent = null;
        trigger.protectEvent = null;
        trigger.timeEvent = null;
        // Only the localization event is kept. The device, protect and time events are cleared so
        // the runner sees just the first-time entry.
        trigger.localizationEvent.action = Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME;
        trigger.action.device = device;
        trigger.action.status = 2;
        AutomatedActionRunner.getInstance(context).executeAction(trigger);
    }

    /**
     * Reboot the brain
     *
     * @param postPrivateKey the uid of the brain
     * @throws DeviceManager.UnknownErrorException
     * @throws DeviceManager.DeviceNotExistsException
     */
    public final void rebootBrain(ZalnovelActivity context, String postPrivateKey) throws DeviceManager.UnknownErrorException, DeviceManager.DeviceNotExistsException {
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        Pair<Integer, String>[] response = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(deviceManager.appContext, R.string.api_url, new StringBuilder(), "/api/1.0/brain/reboot");
        DeviceUidPostRequest request = new DeviceUidPostRequest(deviceManager, url, new CardResponseHandler(response, 5), new BrainRebootErrorListener(deviceManager.appContext, response), postPrivateKey);
        synchronized (response) {
            MainApplication.instance.enqueue(request);
            try {
                response.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                response[0] = new Pair<>(-1, null);
            }
            com.sylemex.sentiolibrary.managers.DeviceManager.checkDeleteResponse(response[0]);
        }
    }

    /**
     * Set motionSensibility
     *
     * @param postPrivateKey    the uid of the device
     * @param motionSensibility the motionSensibility as int
     * @return the new Device state
     */
    public final Device setMotionSensibility(ZalnovelActivity context, String postPrivateKey, int motionSensibility) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.motionSensibility = motionSensibility;
        return saveDevice(context, d);
    }

    /**
     * Set periodicReset
     *
     * @param timePeriod the time period value
     * @param device     the given Device
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final void setPeriodicReset(ZalnovelActivity context, int timePeriod, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.WifiStatusErrorException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.PERIODIC_RESET_CONFIGURATION;
        session.data = BluetoothHelpers.encodeIntBytes(4, timePeriod);
        try {
            singleton.sendOrder(session, device);
            singleton.finishOrder(session);
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Clear the brain inhibition UID
     *
     * @param postPrivateKey the uid of the brain
     * @throws DeviceManager.UnknownErrorException
     * @throws DeviceManager.DeviceNotExistsException
     */
    public final Device clearBleInhibitionUid(ZalnovelActivity context, String postPrivateKey) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        // An empty string is stored to clear the value.
        d.bleInhibitionUid = "";
        return saveDevice(context, d);
    }

    /**
     * Set the device's status value (the state code the server keeps for it)
     *
     * @param postPrivateKey the uid of the device
     * @param status         the new status code
     * @return the new Device state
     */
    public final Device setStatus(ZalnovelActivity context, String postPrivateKey, int status) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.status = status;
        return saveDevice(context, d);
    }

    /**
     * Set motion
     *
     * @param postPrivateKey the uid of the device
     * @param motionEnable   the motion as boolean
     * @return the new Device state
     */
    public final Device setMotion(ZalnovelActivity context, String postPrivateKey, boolean motionEnable) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        BrainDevice d = new BrainDevice();
        d.uid = postPrivateKey;
        d.motion = motionEnable;
        return saveDevice(context, d);
    }

    /**
     * Add or remove the device represented by postPrivateKey in the brain mode
     *
     * @param postPrivateKey       the uid of the device
     * @param presentInCurrentMode the device state
     * @throws DeviceManager.UnknownErrorException
     * @throws DeviceManager.DeviceNotExistsException
     */
    public final void addDeviceToMode(ZalnovelActivity context, String postPrivateKey, boolean presentInCurrentMode) throws DeviceManager.UnknownErrorException, DeviceManager.DeviceNotExistsException {
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        Pair<Integer, String>[] response = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(deviceManager.appContext, R.string.api_url, new StringBuilder(), "/api/1.0/brain/mode/add/device");
        DeviceActiveRequest request = new DeviceActiveRequest(deviceManager, url, new ResponseHandler(response, 4), new BrainModeAddDeviceErrorListener(deviceManager.appContext, response), postPrivateKey, presentInCurrentMode);
        synchronized (response) {
            MainApplication.instance.enqueue(request);
            try {
                response.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                response[0] = new Pair<>(-1, null);
            }
            com.sylemex.sentiolibrary.managers.DeviceManager.checkRemovalResponse(response[0]);
        }
    }

    /**
     * Set isMainLocConsumption
     *
     * @param postPrivateKey       the uid of the device
     * @param isMainLocConsumption the isMainLocConsumption enable/disable as boolean
     * @return the new Device state
     */
    public final Device setMainLocConsumption(ZalnovelActivity context, String postPrivateKey, boolean isMainLocConsumption) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.isMainLocConsumption = isMainLocConsumption;
        return saveDevice(context, d);
    }

    /**
     * Set notification
     *
     * @param postPrivateKey   the uid of the device
     * @param deviceNotificate the Device notification as boolean
     * @param isBrain          whether the device is a brain
     * @return the new Device state
     */
    public final Device setNotification(ZalnovelActivity context, String postPrivateKey, boolean deviceNotificate, boolean isBrain) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        Device d;
        if (isBrain) {
            d = new BrainDevice();
        } else {
            d = new UnsupportedDevice();
        }
        d.uid = postPrivateKey;
        d.notification = deviceNotificate;
        return saveDevice(context, d);
    }

    /**
     * Enable or disable pairing on the device
     *
     * @param device    the given device to be the focus for the pairing
     * @param isEnabled whether pairing is enabled
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     * @throws BluetoothManager.InvalidBluetoothKeyException     The bluetooth Id is not valid
     */
    public final void setPairingEnable(ZalnovelActivity context, Device device, boolean isEnabled) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.WifiStatusErrorException, BluetoothManager.InvalidBluetoothKeyException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.PAIRING_ENABLE;
        // Enabled is sent as 1 and disabled as 0, in a 4-byte payload.
        int value = isEnabled ? 1 : 0;
        session.data = BluetoothHelpers.encodeIntBytes(4, value);
        try {
            singleton.sendOrder(session, device);
            singleton.finishOrder(session);
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Set remote access
     *
     * @param postPrivateKey   the uid of the device
     * @param enable_rs_remote a boolean with the new value
     * @return the new Device state
     */
    public final Device setRemote(ZalnovelActivity context, String postPrivateKey, boolean enable_rs_remote) throws com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException, DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.remote = enable_rs_remote;
        return saveDevice(context, d);
    }

    /**
     * @param context The current Activity
     * @param device  a Device
     * @param type    the type requested to the BLE device
     * @return a device holding the read version, or a device of the read type
     * @throws GPIOrderManager.UnknownErrorException                 There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException      The Bluetooth Adapter is not present in the
     *                                                               current device
     * @throws GPIOrderManager.InvalidDeviceFirmwareVersionException The device answered for another type
     */
    public final Device readDeviceVersion(Context context, Device device, GPIOrderManager.VersionType type) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.InvalidDeviceFirmwareVersionException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.READ_DEVICE_VERSION_AND_TYPE;
        // The shift puts the type in the most significant byte. With big-endian order that is
        // data[0]; for example, type value 2 gives 02 00 00 00.
        session.data = ByteBuffer.allocate(4).putInt(type.value << 24).array();
        try {
            byte[] response = singleton.sendOrder(session, device);
            BleCommandSession reply = new KeyedDeviceOrder(appContext, device.getBluetoothKey(), response);
            singleton.finishOrder(session);
            // Padding the byte with three zero bytes reads it as unsigned, 0 to 255, so 0xC8
            // compares as 200 rather than -56. Byte 0 must echo the requested type. Any other
            // value means the reply belongs to a different request.
            if (ByteBuffer.wrap(new byte[]{0, 0, 0, reply.data[0]}).getInt() != type.value) {
                throw new GPIOrderManager.InvalidDeviceFirmwareVersionException(BoolParser.bytesToString(reply.data));
            }
            // the first two version types answer with a version number, the others with a device type code
            int ordinal = type.ordinal();
            Device result;
            if (ordinal != 0 && ordinal != 1) {
                // Byte 3 holds the device type code, read as unsigned. A code that nameForCode or
                // valueOf cannot map throws, and DeviceTypeNotSupportedException is wrapped below.
                Device.DeviceType deviceType = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(ByteBuffer.wrap(new byte[]{0, 0, 0, reply.data[3]}).getInt()));
                result = Device.createFromType(deviceType, deviceType);
            } else {
                // Bytes 1 to 3 form major.minor.patch. For example, bytes 1, 4 and 10 give
                // "1.4.10". Byte 0 holds the value checked against the type above.
                int vMajor = ByteBuffer.wrap(new byte[]{0, 0, 0, reply.data[1]}).getInt();
                int vMinor = ByteBuffer.wrap(new byte[]{0, 0, 0, reply.data[2]}).getInt();
                int vPatch = ByteBuffer.wrap(new byte[]{0, 0, 0, reply.data[3]}).getInt();
                result = new UnsupportedDevice();
                result.version = vMajor + "." + vMinor + "." + vPatch;
            }
            return result;

        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException | DeviceTypeNotSupportedException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Check for unsupported hardware configurations
     *
     * @param device a Device
     * @return the Status for the Hardware
     * @throws GPIOrderManager.UnknownErrorException            unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     * @throws GPIOrderManager.HardwareNotPresentException      expected hardware is not present
     * @throws GPIOrderManager.MoreHardwareThanExpectException  more hardware than expected
     */
    public final GPIOrderManager.HardwareFlags checkHardware(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.HardwareNotPresentException, GPIOrderManager.MoreHardwareThanExpectException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.AUTOCHECK_DEVICE_HARDWARE;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        try {
            byte[] response = singleton.sendOrder(session, device);
            singleton.finishOrder(session);
            BleCommandSession reply = new BleDevice(appContext);
            // The reply is parsed with the key of the session that sent the order.
            reply.sessionKey = session.sessionKey;
            if (reply.parseResponse(response)) {
                // Byte 3 carries the hardware status and byte 2 carries the hardware flags, which
                // are passed on in every case.
                switch (GPIOrderManager.HardwareStatus.fromCode(reply.data[3]).ordinal()) {
                    case 0:
                        return new GPIOrderManager.HardwareFlags(reply.data[2]);
                    case 1:
                        throw new GPIOrderManager.HardwareNotPresentException(reply.data[2]);
                    case 2:
                        throw new GPIOrderManager.MoreHardwareThanExpectException(reply.data[2]);
                    case 3:
                        throw new GPIOrderManager.UnknownErrorException(BoolParser.bytesToString(reply.data));
                    default:
                        break;
                }
            }

        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
        // This is reached when parseResponse fails or the status maps to an ordinal outside 0 to
        // 3.
        throw new GPIOrderManager.UnknownErrorException();
    }

    /**
     * Send an opening configuration to the lock
     *
     * @param lock         a lock
     * @param openingValue the opening value as a boolean
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final Device setLockOpening(Context context, Device lock, boolean openingValue) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        GPIOrderManager gpiOrderManager = GPIOrderManager.getInstance(context);
        gpiOrderManager.configure(lock, Integer.valueOf(openingValue ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0);
        Device d = new UnsupportedDevice();
        d.uid = lock.uid;
        d.opening = openingValue ? 1 : 0;
        return saveDevice(context, d);
    }

    /**
     * Start an infrared test, wait 13 seconds and read its result
     *
     * @param lock a lock
     * @return the response of the infrared test
     */
    public final GowayLock.IrCounter pulseLock(Context context, Device lock) {
        // Only GowayLock supports the infrared test. Any other device throws an unchecked
        // exception.
        if (!(lock instanceof GowayLock)) {
            throw new UnsupportedOperationException();
        }
        GPIOrderManager gpiOrderManager = GPIOrderManager.getInstance(context);
        // Argument 1 starts the test and 4 reads its result. The 13-second sleep between them is
        // the time the test is given to run.
        gpiOrderManager.testInfrared((GowayLock) lock, 1);
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(13));
        } catch (InterruptedException e) {
            // An interruption is only logged, and the result is then read early.
            e.printStackTrace();
        }
        return gpiOrderManager.testInfrared((GowayLock) lock, 4);
    }

    /**
     * Remove all keys stored in the device
     *
     * @param context The current Activity
     * @param device  a Device
     * @throws FailureDeviceActionException the device reported a failure
     */
    public final void removeKeys(Context context, Device device) throws FailureDeviceActionException {
        String action;
        // 999 means no answer; it stays so if the wait times out.
        final int[] status = {999};
        Device hub = device.getParent(context);
        // grouped by ordinal of the device type
        switch (device.type.ordinal()) {
            // For these types, the order goes through the device itself and carries the hub's
            // Bluetooth id.
            case 22:
            case 29:
            case 39:
            case 45:
                BleOrderSession bleSession = new BleOrderSession(context);
                bleSession.orderType = 0x08;
                bleSession.action = 0x01;
                bleSession.data = AppUtils.hexToBytes(hub.getBluetoothId());
                action = device.sendBleOrder(bleSession);
                break;
            // For these types, the order goes through the hub and carries the device's Bluetooth
            // id.
            case 2:
            case 3:
            case 5:
            case 11:
            case 12:
            case 15:
            case 16:
            case 19:
            case 24:
            case 26:
            case 37:
                bleSession = new BleOrderSession(context);
                bleSession.orderType = 0x08;
                bleSession.action = 0x01;
                bleSession.data = AppUtils.hexToBytes(device.getBluetoothId());
                action = hub.sendBleOrder(bleSession);
                break;
            default:
                action = null;
                break;
        }
        // Types not listed above, or an order that returns no action, end the call with no
        // listener registered.
        if (action == null) {
            return;
        }
        final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    // Unregistering before notifying means the receiver handles only one finished
                    // broadcast.
                    broadcastHelper.unregister(this);
                    synchronized (status) {
                        // 999 stands for a missing status extra and is treated as a failure below.
                        status[0] = intent.getIntExtra("status", 999);
                        status.notify();
                    }
                }
            }
        }, new IntentFilter(action));
        synchronized (status) {
            try {
                // Waits at most 30 seconds for the device's answer.
                status.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the 999 value counts as failure: no answer, or an answer without a status. Any
            // status the device sent, including 0, passes.
            if (status[0] == 999) {
                throw new FailureDeviceActionException("Failed to remove keys");
            }
        }
    }

    /**
     * Enable Beacon for the given device
     *
     * @param device a Device
     * @return the updated device
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final Device enableBeacon(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        // The locate order is sent first. If it throws, the record is not saved.
        GPIOrderManager.getInstance(context).locate(device, 3);
        Device d = new UnsupportedDevice();
        d.uid = device.uid;
        // Marks the device as a beacon once the locate order went through.
        d.beacon = true;
        return saveDevice(context, d);
    }

    /**
     * Read the battery value for the Device
     *
     * @param context The current Activity
     * @param device  a Device
     * @return the updated device
     * @throws GPIOrderManager.UnknownErrorException            There was an unknown error
     * @throws BluetoothManager.BluetoothInitializationException The Bluetooth Adapter is not present in the
     *                                                          current device
     */
    public final Device readBattery(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException, DeviceManager.UnknownErrorException, DeviceManager.DeviceNotExistsException, DeviceTypeNotSupportedException {
        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.BATTERY;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        int battery;
        try {
            byte[] response = singleton.sendOrder(session, device);
            com.sylemex.sentiolibrary.bluetooth.GeneralReadResponse batteryResponse = new com.sylemex.sentiolibrary.bluetooth.GeneralReadResponse(appContext, device.getBluetoothKey(), response);
            singleton.finishOrder(session);
            // The reply payload is read as a big-endian int.
            battery = ByteBuffer.wrap(batteryResponse.data).getInt();
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
        com.sylemex.sentiolibrary.managers.DeviceManager manager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        // Only the low 16 bits are sent. For example, 0x00010064 becomes 100.
        manager.performAction(device.uid, null, null, battery & 0xFFFF);
        // The device is fetched again so the saved copy reflects the server state after
        // performAction.
        device = manager.getDeviceInfo(device.uid);
        DatabaseManager.getInstance(context).saveDevice(device);
        return device;
    }

    /**
     * Request a BLE reboot of the device
     *
     * @param device a given device
     * @throws com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException
     * @throws DeviceManager.DeviceNotExistsException
     * @throws DeviceManager.UnknownErrorException
     */
    public final void rebootBle(Context context, Device device) throws com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException, DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException {
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        String postPrivateKey = device.uid;
        Pair<Integer, String>[] response = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(deviceManager.appContext, R.string.api_url, new StringBuilder(), "/api/1.0/device/reboot/ble");
        DeviceRequest request = new DeviceRequest(deviceManager, url, new CardResponseHandler(response, 4), new DeviceRebootBleErrorListener(deviceManager.appContext, response), postPrivateKey);
        synchronized (response) {
            MainApplication.instance.enqueue(request);
            try {
                response.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                response[0] = new Pair<>(-1, null);
            }
            com.sylemex.sentiolibrary.managers.DeviceManager.checkUnsupportedDeviceResponse(response[0]);
        }
    }

    /**
     * Request a WiFi reboot of the device
     *
     * @param device a given device
     * @throws com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException
     * @throws DeviceManager.DeviceNotExistsException
     * @throws DeviceManager.UnknownErrorException
     */
    public final void rebootWifi(Context context, Device device) throws com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException, DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException {
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);
        String postPrivateKey = device.uid;
        Pair<Integer, String>[] response = new Pair[1];
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(deviceManager.appContext, R.string.api_url, new StringBuilder(), "/api/1.0/device/reboot/wifi");
        DeviceRequest request = new DeviceRequest(deviceManager, url, new LinkResponseHandler(response, 4), new DeviceRebootWifiErrorListener(deviceManager.appContext, response), postPrivateKey);
        synchronized (response) {
            MainApplication.instance.enqueue(request);
            try {
                response.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                response[0] = new Pair<>(-1, null);
            }
            com.sylemex.sentiolibrary.managers.DeviceManager.checkDeviceExistsResponse(response[0]);
        }
    }

    /**
     * Set the device as unlinked
     *
     * @param postPrivateKey the uid of the device
     * @param enabled        true to unlink it as a brain
     * @throws DeviceManager.UnknownErrorException
     * @throws DeviceManager.DeviceNotExistsException
     */
    public final void setDeviceEnabled(Context context, String postPrivateKey, boolean enabled) throws DeviceManager.UnknownErrorException, DeviceManager.DeviceNotExistsException {
        // true unlinks the uid as a brain, and false unlinks it as a regular device.
        if (enabled) {
            com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).unlinkBrain(postPrivateKey);
        } else {
            com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).unlinkDevice(postPrivateKey);
        }

    }

    /**
     * Send a service reset to the kit device of the given device when it is a plug
     *
     * @param context the context
     * @param device  the given device
     * @throws GPIOrderManager.UnknownErrorException
     * @throws BluetoothManager.BluetoothInitializationException
     */
    public final void resetService(Context context, Device device) throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        UnsupportedDevice unsupportedDevice = new UnsupportedDevice();
        unsupportedDevice.uid = device.kitUid;
        // The lookup is by kitUid. Only the first match is used.
        ArrayList<Device> devices = databaseManager.queryDevices(unsupportedDevice);
        // With no kit device, or a kit that is not a plug, the method returns without sending
        // anything.
        if (devices.isEmpty()) {
            return;
        }

        Device kitDevice = devices.get(0);
        if (!(kitDevice instanceof PlugDevice)) {
            return;
        }

        Context appContext = (GPIOrderManager.getInstance(context)).context;
        BluetoothSingleton singleton = BluetoothSingleton.getInstance(appContext);
        BleDevice session = new BleDevice(appContext);
        session.gatt = singleton.gatt;
        session.command = BleCommandSession.Command.GPIORDER;
        session.action = BleCommandSession.Action.RESET_SERVICE;
        // The payload value 1 is sent as a 4-byte int.
        session.data = BluetoothHelpers.encodeIntBytes(4, 1);
        try {
            singleton.sendOrder(session, kitDevice);
            singleton.finishOrder(session);
        } catch (BluetoothManager.ConnectionTimeoutException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.UnknownErrorException | BluetoothManager.TimeNotConfigException e) {
            throw BluetoothHelpers.wrapUnknownError(e, singleton, session, e);
        }
    }

    /**
     * Set the timer for the device and pass the updated device to the listener
     *
     * @param context The current Activity
     * @param device  a given device
     * @param timer   the timer to be set
     * @throws com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException
     * @throws DeviceManager.DeviceNotExistsException
     * @throws DeviceManager.UnknownErrorException
     * @throws LocationManager.RoomNotExistsException
     * @throws GPIOrderManager.UnknownErrorException
     * @throws BluetoothManager.BluetoothInitializationException
     */
    public final void setTimer(ZalnovelActivity context, int timer, Device device) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException, GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException {
        // A GowayLock always uses index 3. Other devices use their own multiIndex.
        int index = device instanceof GowayLock ? 3 : device.multiIndex;
        GPIOrderManager.getInstance(context).setTimer(device, timer, index);
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = device.uid;
        d.timer = timer;
        // The update result is only cached, not written to DatabaseManager, because this does not
        // go through saveDevice.
        Device updated = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).updateDevice(d);
        // The listener must be a DevicePresenter, otherwise the cast throws ClassCastException
        // after the update has already been applied.
        updated.cache(context);
        ((DevicePresenter) (listener)).setDevice(updated);
    }

    /**
     * Set the access type of the device
     *
     * @param postPrivateKey the uid of the device
     * @param eaccessType    the new access type
     * @throws DeviceManager.UnknownErrorException
     * @throws LocationManager.RoomNotExistsException
     * @throws DeviceManager.DeviceNotExistsException
     * @throws com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException
     */
    public final Device setAccessType(ZalnovelActivity context, String postPrivateKey, Device.AccessType eaccessType) throws DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException, DeviceManager.DeviceNotExistsException, com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException {
        UnsupportedDevice d = new UnsupportedDevice();
        d.uid = postPrivateKey;
        d.accessType = eaccessType;
        return saveDevice(context, d);
    }


}
