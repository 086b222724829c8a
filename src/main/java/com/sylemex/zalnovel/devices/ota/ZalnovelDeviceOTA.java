/*
 * Runs a firmware update for one Bluetooth device as a state machine of OtaState values, and hosts
 * the screen that shows its progress. Each state's handler has two hooks: onEnter does the state's
 * work, and onEvent reacts to connection broadcasts. Both hooks move the activity on by calling
 * setState, which posts the new state to a private handler thread. The main path obtains the
 * device and version info, downloads the firmware, and reboots the device into OTA mode if needed.
 * It then runs the protocol's steps one at a time, reconnects to check the result, and reports the
 * end to the server. All progress lives in the activity's public fields, which the enum handlers
 * and helper tasks read and write. otaReceiver delivers connection events to whichever state is
 * current, and events from the update connection carry the action uid "OTA".
 */
package com.sylemex.zalnovel.devices.ota;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;
import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection.ConnectionState;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import app.actions.ActionTask;
import app.bluetooth.scan.BleScanner;
import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;
import app.callbacks.CallbackListener;
import app.callbacks.ClickActionListener;
import app.clockin.TaskRunnable;
import app.data.User;
import app.firmware.BleConnection;
import app.firmware.ConnectionStep;
import app.firmware.DeviceProfile;
import app.firmware.FirmwareInfo;
import app.firmware.FirmwareResponseHandler;
import app.firmware.FirmwareListJsonRequest;
import app.firmware.FirmwareListRequest;
import app.firmware.FirmwareListResponseHandler;
import app.tasks3.InvitationsLoadTask;
import app.tasks.BackgroundTask;
import app.tasks2.RunnableTask;
import app.utilities.AppUtils;
import api.ResultHandler;
import database.FileUtils;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import ota.ui.OtaBleReceiver;
import ota.ui.OtaButtonClickListener;
import ota.ui.OtaErrorDialogTask;
import ota.ui.OtaStatusTask;
import ota.ui.OtaUpdateTask;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalnovelDeviceOTA extends ZalnovelActivity
{
    public static final int DEFAULT_CODE = 0;

    /**
     * Holds this activity itself once onCreate runs; the enum handlers pass it wherever a Context
     * or the activity is needed.
     */
    public ZalnovelDeviceOTA context = null;
    public BroadcastHelper broadcastManager = null;
    /**
     * Built from the device's OTA profile in DOWNLOADING_AND_UNPACKING_FIRMWARE and rebuilt after
     * the steps if the address changes. While it is null, otaReceiver drops every connection
     * event.
     */
    public BleConnection connection = null;
    /**
     * Required intent extra; after the steps it is turned into a MAC address with
     * AppUtils.toMacAddress and compared against deviceAddress.
     */
    public String bluetoothId = null;
    /**
     * Required intent extra giving the address of the first connection; END_STEPS_EXECUTION may
     * replace it with the address derived from bluetoothId.
     */
    public String deviceAddress = null;
    /**
     * Used only to build the device label in refreshUi while device is still null.
     */
    public Device.DeviceType originalType = null;
    /**
     * Optional extra sent as the version query parameter. When it is set, even superusers skip the
     * version list; restart clears it.
     */
    public String updateVersion = null;
    /**
     * DOWNLOADING_AND_UNPACKING_FIRMWARE requires it and ends in END_ERROR when it is null. Its
     * version goes to fetchFirmwareUpdate and endOTAAsync, and refreshUi shows its version, date
     * and changelog.
     */
    public FirmwareInfo selectedUpdate = null;
    public Device device = null;
    /**
     * True for superusers. It shows the log panel and version arrow, and sends
     * OBTAINING_VERSION_INFO to the selectable version list.
     */
    public boolean logVisible = false;
    /**
     * Uid returned by sendBleOrder. It serves as the broadcast action for OtaBleReceiver and is
     * matched against actionUid in REBOOTING_DEVICE_IN_OTA_MODE.
     */
    public String pendingBleOrderUid = null;
    /**
     * Started in onCreate before the first setState, because setState posts every state change to
     * handler.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    /**
     * Lives under the app cache directory and is deleted in END_STEPS_EXECUTION once the steps
     * finish.
     */
    public File otaCacheDir = null;

    /**
     * Step list from the OTA profile; stepIndex points into it and stepCount is its size, set
     * together in DOWNLOADING_AND_UNPACKING_FIRMWARE.
     */
    public List<ConnectionStep> steps = null;
    public int stepIndex = 0;
    public int stepCount = 0;
    /**
     * Starts as UNKNOWN and changes only through setState or restart.
     */
    public OtaState state = OtaState.UNKNOWN;
    /**
     * Shown as "step x of y". With 3 protocol steps the total is 5 + 3 = 8. The current number is
     * set to 1 during download, 2 while checking the mode and 3 at the first step. Three
     * POST_EXECUTE_STEP increments raise it to 6, END_STEPS_EXECUTION makes it 7, and
     * UPLOADING_END_OTA makes it 8.
     */
    public int currentStepNumber = 1;
    public int totalStepNumber = 0;
    /**
     * Accumulates the update's text trace; refreshUi shows it only when logVisible is set.
     */
    public final StringBuilder log = new StringBuilder();
    /**
     * Budget of reboot orders. Each entry to REBOOTING_DEVICE_IN_OTA_MODE spends one, so with 5
     * the sixth entry ends in END_ERROR. DEVICE_IN_OTA_MODE and restart refill it.
     */
    public int retriesLeft = 5;
    public boolean unusedFlag = false;
    /** Superusers may pick another version again (OtaButtonClickListener). */
    public boolean restartEnabled = false;
    /** The device was already searched for again once after a failed step (CallbackListener). */
    public boolean retried = false;

    /**
     * Bound in onCreate and written by refreshUi; saveButton is visible only while waiting for
     * confirmation or after an error.
     */
    public TextView deviceText = null;
    public LinearLayout versionLayout = null;
    public TextView versionText = null;
    public ImageView versionArrow = null;
    public TextView releaseDateText = null;
    public TextView changelogText = null;
    public LinearLayout progressLayout = null;
    public LinearLayout logLayout = null;
    public ScrollView logScrollView = null;
    public TextView logText = null;
    public TextView stepText = null;
    public Button saveButton = null;

    /**
     * Per-state behaviour: onEnter does the state's work, usually ending in a setState call.
     * onEvent receives each connection broadcast that otaReceiver forwards while the state is
     * current.
     */
    public interface OtaStepHandler
    {
        void onEnter(ZalnovelDeviceOTA ota);
        void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid);
    }

    public enum OtaState
    {
        /**
         * Initial value only; its handler is null and no setState call in this class targets it.
         */
        UNKNOWN(null),
        OBTAINING_DEVICE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // A device handed over in the intent skips recovery; otherwise it is looked up by
                // bluetoothId and the DeviceRecoveryCallback carries on.
                if(ota.device != null){
                    ota.setState(OBTAINING_VERSION_INFO);
                }else{
                    Device.getDeviceRecoveryAsync(ota.context, ota.bluetoothId, new DeviceRecoveryCallback(ota));
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        OBTAINING_VERSION_INFO(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // Non-superusers, and anyone who passed update_version, get info for one version.
                // Superusers without a version get the full list to choose from. For a
                // non-superuser with no version, string concatenation puts the text null into the
                // query.
                if(!ota.logVisible || ota.updateVersion != null){
                    Context context = ota.context;
                    String uid = ota.device.uid;
                    String version = ota.updateVersion;
                    FirmwareInfoCallback callback = new FirmwareInfoCallback(ota);
                    // For uid U and version V this builds api_url +
                    // "/api/1.0/device/update/info?uid=U&version=V".
                    String url = context.getString(R.string.api_url) + "/api/1.0/device/update/info?uid=" + uid + "&version=" + version;
                    MainApplication.instance.enqueue(new FirmwareListJsonRequest(url, new FirmwareResponseHandler(callback), new FirmwareListRequest(context, callback), context));
                }else{
                    ota.loadUpdateVersions();
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }) ,
        /**
         * Both hooks are empty, so the machine stays here until code outside the enum calls
         * setState; refreshUi shows the save button in this state.
         */
        WAITING_FOR_USER_CONFIRMATION(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {

            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        DOWNLOADING_AND_UNPACKING_FIRMWARE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                StringBuilder log = ota.log;
                try{
                    if(ota.device == null){
                        throw new Exception("mDevice is null");
                    }
                    if(ota.selectedUpdate == null){
                        throw new Exception("mUpdateVersion is null");
                    }
                    // Devices that update remotely hand off to an OtaUpdateTask on a new thread
                    // and return before any steps or connection exist. With connection still null,
                    // otaReceiver ignores all events for them.
                    if(ota.device.supportsRemoteOTAUpdates() == DeviceInfo.SupportLevel.SUPPORTED){
                        new Thread(new OtaUpdateTask(ota, 1)).start();
                        return;
                    }
                    DeviceProfile profile = ota.device.getOTAProtocol();
                    if(profile == null){
                        throw new Exception("Device does not support OTA");
                    }
                    // A null step list counts as failure; the fixed 5 in the total covers the
                    // non-step stages counted by currentStepNumber.
                    ota.steps = profile.getFilterList();
                    if(ota.steps == null){
                        throw new Exception("Cannot obtain steps for protocol");
                    }
                    ota.stepCount = ota.steps.size();
                    ota.totalStepNumber = 5 + ota.steps.size();
                    ota.connection = profile.createConnection(ota, ota.deviceAddress, ota.handler);
                    if(ota.connection == null){
                        throw new Exception("Cannot create OTA connection");
                    }
                    log.append("USER ACCEPTED OTA UPDATE FOR DEVICE " + ota.device.uid + " (" + ota.device.getBluetoothId() + ")\n");
                    ota.currentStepNumber = 1;
                    // A false return means the download could not be started; what happens after a
                    // successful download is up to SuccessListener.
                    if(!FirmwareInfo.fetchFirmwareUpdate(ota, ota.device.uid, ota.selectedUpdate.version, new SuccessListener(ota))){
                        throw new Exception("Cannot download firmware");
                    }
                }catch(Exception ex){
                    log.append("Exception: " + ex.getMessage());
                    ota.setState(END_ERROR);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        CHECKING_DEVICE_MODE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ota.currentStepNumber = 2;
                // The "OTA" tag given here is the actionUid that onEvent and the later states
                // match on.
                ota.connection.connect("OTA", false, Integer.MAX_VALUE, 0L, 0L, 0L);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                if(actionUid.equals("OTA")){
                    // Waits for MTU_SET before checking the OTA service. If it is present the
                    // device is already in OTA mode; otherwise a reboot is needed. An END that
                    // arrives first is an error.
                    if(event == ConnectionState.MTU_SET){
                        if(ota.connection.isServiceAvailable()){
                            ota.setState(DEVICE_IN_OTA_MODE);
                        }else{
                            ota.setState(DEVICE_IN_BLE_MODE);
                        }
                    }else if(event == ConnectionState.END){
                        ota.setState(END_ERROR);
                    }
                }
            }
        }),
        DEVICE_IN_BLE_MODE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // The disconnect produces the END event that onEvent turns into a reboot request.
                ota.connection.disconnect();
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                if(actionUid.equals("OTA") && event == ConnectionState.END){
                    ota.setState(REBOOTING_DEVICE_IN_OTA_MODE);
                }
            }
        }),
        REBOOTING_DEVICE_IN_OTA_MODE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // Cleared first so a uid from an earlier attempt can never match in onEvent.
                ota.pendingBleOrderUid = null;
                // Loop guard: check mode, then BLE mode, then reboot, then check again, repeated
                // until the retry budget is used up.
                if(ota.retriesLeft > 0){
                    --ota.retriesLeft;
                    boolean success = false;
                    if(ota.device != null){
                        BleOrderSession session = new BleOrderSession(ota);
                        session.orderType = 2;
                        session.action = 41;
                        session.data = BluetoothHelpers.encodeIntBytes(4, 4);
                        // The returned uid names both the broadcast OtaBleReceiver listens for and
                        // the actionUid expected in onEvent.
                        ota.pendingBleOrderUid = ota.device.sendBleOrder(session);
                        ota.broadcastManager.registerReceiver(new OtaBleReceiver(ota), new IntentFilter(ota.pendingBleOrderUid));
                        success = true;
                    }
                    if(!success){
                        ota.setState(END_ERROR);
                    }
                }else{
                    ota.setState(END_ERROR);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                // When the order's connection ends, the device is checked again through
                // CHECKING_DEVICE_MODE.
                if(actionUid.equals(ota.pendingBleOrderUid) && event == ConnectionState.END){
                    ota.pendingBleOrderUid = null;
                    ota.setState(CHECKING_DEVICE_MODE);
                }
            }
        }),
        DEVICE_IN_OTA_MODE(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // Reaching OTA mode refills the reboot budget for any later cycle.
                ota.retriesLeft = 5;
                ota.setState(START_STEPS_EXECUTION);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        START_STEPS_EXECUTION(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ota.currentStepNumber = 3;
                // Restarts the step walk at the first protocol step.
                ota.stepIndex = 0;
                ota.setState(PRE_EXECUTE_STEP);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        PRE_EXECUTE_STEP(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // The step name is logged again in EXECUTING_STEP and POST_EXECUTE_STEP, so each
                // step appears three times in the log.
                ConnectionStep step = ota.steps.get(ota.stepIndex);
                ota.log.append("\t\t-> ").append(step.name).append('\n');
                ota.setState(EXECUTING_STEP);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        EXECUTING_STEP(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ConnectionStep step = ota.steps.get(ota.stepIndex);
                ota.log.append("\t\t-> ").append(step.name).append('\n');
                // The step gets the shared connection and a CallbackListener. Nothing in this
                // handler moves on after a successful execute; that is left to the step and its
                // listener.
                step.connection = ota.connection;
                step.listener = new CallbackListener(ota);
                if(!step.execute(ota.context)){
                    ota.setState(END_ERROR);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                // Only events from the "OTA" connection reach the current step.
                if(actionUid.equals("OTA")){
                    // Exceptions thrown by the step while handling an event are logged and end the
                    // update in END_ERROR.
                    try{
                        ConnectionStep step = ota.steps.get(ota.stepIndex);
                        step.onConnectionState(ota, event);
                    }catch(Exception ex){
                        ota.log.append("Exception: " + ex.getMessage());
                        ota.setState(END_ERROR);
                    }
                }
            }
        }),
        POST_EXECUTE_STEP(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ConnectionStep step = ota.steps.get(ota.stepIndex);
                ota.log.append("\t\t-> ").append(step.name).append('\n');
                // With 2 steps: after the first, stepIndex becomes 1, which is below 2, so the
                // next step begins. After the second it becomes 2 and the walk ends.
                ++ota.currentStepNumber;
                ++ota.stepIndex;
                if(ota.stepIndex >= ota.stepCount){
                    ota.setState(END_STEPS_EXECUTION);
                }else{
                    ota.setState(PRE_EXECUTE_STEP);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        END_STEPS_EXECUTION(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ++ota.currentStepNumber;
                FileUtils.delete(ota.otaCacheDir);
                // A live connection is closed first, and onEvent continues on its END. Without
                // one, the handler goes straight to CHECKING_UPDATE_STATUS.
                if(ota.connection.getStatus().connected){
                    ota.connection.disconnect();
                }else{
                    // When the current address differs from the MAC derived from bluetoothId, a
                    // new connection is built for that MAC. A creation failure leaves connection
                    // null, which CHECKING_UPDATE_STATUS turns into END_ERROR.
                    if(!ota.deviceAddress.equals(AppUtils.toMacAddress(ota.bluetoothId))){
                        ota.deviceAddress = AppUtils.toMacAddress(ota.bluetoothId);
                        DeviceProfile profile = ota.device.getOTAProtocol();
                        if(profile == null){
                            ota.setState(END_ERROR);
                            return;
                        }
                        try{
                            ota.connection = profile.createConnection(ota.context, ota.deviceAddress, ota.handler);
                        }catch(ZalnovelBluetoothConnection.DeviceException | ZalnovelBluetoothConnection.ParametersException | ZalnovelBluetoothConnection.BluetoothNotAvailableException ex){
                            ex.printStackTrace();
                            ota.connection = null;
                        }
                    }
                    ota.setState(CHECKING_UPDATE_STATUS);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                if(actionUid.equals("OTA")){
                    // Compares the event's own address, not deviceAddress, and runs for every
                    // "OTA" event, not only END.
                    if(!address.equals(AppUtils.toMacAddress(ota.bluetoothId))){
                        ota.deviceAddress = AppUtils.toMacAddress(ota.bluetoothId);
                        DeviceProfile profile = ota.device.getOTAProtocol();
                        if(profile == null){
                            ota.setState(END_ERROR);
                            return;
                        }
                        try{
                            ota.connection = profile.createConnection(ota.context, ota.deviceAddress, ota.handler);
                        }catch(ZalnovelBluetoothConnection.DeviceException | ZalnovelBluetoothConnection.ParametersException | ZalnovelBluetoothConnection.BluetoothNotAvailableException ex){
                            ex.printStackTrace();
                            ota.connection = null;
                        }
                    }
                    if(event == ConnectionState.END){
                        ota.setState(CHECKING_UPDATE_STATUS);
                    }
                }
            }
        }),
        CHECKING_UPDATE_STATUS(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // A connection that could not be rebuilt fails here instead of being used.
                if(ota.connection == null){
                    ota.setState(END_ERROR);
                }else{
                    ota.connection.connect("OTA", false, Integer.MAX_VALUE, 0L, 0L, 0L);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                if(actionUid.equals("OTA")){
                    // After discovery, only an absent OTA service counts as success; a service
                    // that is still present, or an END before discovery, is an error.
                    if(event == ConnectionState.SERVICES_DISCOVERED){
                        if(!ota.connection.isServiceAvailable()){
                            ota.setState(UPLOADING_END_OTA);
                        }else{
                            ota.setState(END_ERROR);
                        }
                    }else if(event == ConnectionState.END){
                        ota.setState(END_ERROR);
                    }
                }
            }
        }),
        UPLOADING_END_OTA(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // The last increment, so the shown step number reaches totalStepNumber here.
                ++ota.currentStepNumber;
                boolean started = false;
                if(ota.device != null){
                    // Reports the finished update for the device uid and selected version;
                    // EndOtaCallback handles the server's answer.
                    Device.endOTAAsync(ota.context, ota.device.uid, ota.selectedUpdate.version, new EndOtaCallback(ota));
                    started = true;
                }
                if(!started){
                    ota.setState(END_ERROR);
                }
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        CHECK_REMOTE_STATUS(new OtaStepHandler() {
            @Override
            public void onEnter(final ZalnovelDeviceOTA ota) {
                final ConnectingDialogFragment progressDialog = new ConnectingDialogFragment();
                progressDialog.prepare();
                new Handler(Looper.getMainLooper()).post(new ActionTask(13, ota, progressDialog));
                DeviceManager deviceManager = DeviceManager.getInstance(ota.getApplicationContext());
                // Polls until the remote update ends; only failed lookups count towards the limit
                for(int i = 0; i < 10; ){
                    try{
                        Thread.sleep(3000);
                    }catch(InterruptedException ex){
                        ex.printStackTrace();
                    }
                    // Closing the screen stops the polling without changing state.
                    if(ota.isDestroyed()){
                        return;
                    }
                    try{
                        Device tempDevice = deviceManager.getDeviceInfo(ota.device.uid);
                        try{
                            JSONObject object = tempDevice.toJSONObject();
                            object.toString(5);
                        }catch(JSONException ex){
                            ex.printStackTrace();
                        }
                        String text = null;
                        // Ordinals 1, 3 and 7 only update the progress text and 5 means success.
                        // Any other status dismisses the dialog and ends in END_ERROR.
                        switch(tempDevice.updateStatus.ordinal()){
                            case 1:
                                text = "Installing - " + tempDevice.updatePercent + '%';
                                break;
                            case 3:
                                text = "Downloading - " + tempDevice.updatePercent + '%';
                                break;
                            case 5:{
                                new Handler(Looper.getMainLooper()).post(new TaskRunnable(8, progressDialog));
                                ota.setState(END_REMOTE_SUCCESSFULLY);
                                return;
                            }
                            case 7:
                                text = "Installing Ble - " + tempDevice.updatePercent + '%';
                                break;
                            default:{
                                new Handler(Looper.getMainLooper()).post(progressDialog::dismiss);
                                ota.setState(END_ERROR);
                                return;
                            }
                        }
                        final String message = text;
                        new Handler(Looper.getMainLooper()).post(new BackgroundTask(9, progressDialog, message));
                    }catch(DeviceTypeNotSupportedException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException ex){
                        ex.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new RunnableTask(7, progressDialog));
                        ota.setState(END_ERROR);
                        return;
                    }catch(com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException ex){
                        ex.printStackTrace();
                        ++i;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(6, progressDialog));
                ota.setState(END_ERROR);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {
                // Same reaction as CHECKING_UPDATE_STATUS; otaReceiver delivers nothing here while
                // connection is null.
                if(actionUid.equals("OTA")){
                    if(event == ConnectionState.SERVICES_DISCOVERED){
                        if(!ota.connection.isServiceAvailable()){
                            ota.setState(UPLOADING_END_OTA);
                        }else{
                            ota.setState(END_ERROR);
                        }
                    }else if(event == ConnectionState.END){
                        ota.setState(END_ERROR);
                    }
                }
            }
        }),
        END_SUCCESSFULLY(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // Null when the device took the remote path, hence the check.
                if(ota.connection != null){
                    ota.connection.disconnect();
                }
                ota.runOnUiThread(new OtaUpdateTask(ota, 0));
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        END_REMOTE_SUCCESSFULLY(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                ota.runOnUiThread(new OtaStatusTask(ota, 0));
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        END_ERROR(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // The error path can be reached before any connection exists, so null is allowed.
                if(ota.connection != null){
                    ota.connection.disconnect();
                }
                ota.runOnUiThread(new OtaErrorDialogTask(ota));
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        }),
        DEVICE_FIND(new OtaStepHandler() {
            @Override
            public void onEnter(ZalnovelDeviceOTA ota) {
                // Listens for scan update broadcasts with a DeviceScanReceiver and starts a
                // BleScanner that reports to it, passing the superuser flag.
                DeviceScanReceiver receiver = new DeviceScanReceiver(ota);
                ota.broadcastManager.registerReceiver(receiver, new IntentFilter("ZalnovelBluetoothScan.Update"));
                new BleScanner(ota.context, 7, User.isSuperuser(ota.context), receiver).setScanActive(true);
            }

            @Override
            public void onEvent(ZalnovelDeviceOTA ota, ConnectionState event, String address, String actionUid) {

            }
        });

        /**
         * Null only for UNKNOWN; every other constant supplies both hooks.
         */
        public OtaStepHandler handler = null;

        private OtaState(OtaStepHandler handler)
        {
            this.handler = handler;
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        setContentView(R.layout.activity_device_ota);
        super.onCreate(bundle);
        context = this;
        broadcastManager = BroadcastHelper.getInstance(this);
        handlerThread = new HandlerThread("OTA_HANDLER");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Superusers get the log, the version list and the ability to restart.
        logVisible = User.isSuperuser(this);
        restartEnabled = logVisible;
        otaCacheDir = new File(context.getCacheDir(), "ota");

        // device_address and bluetooth_id are required. A missing one shows the not-supported
        // toast and closes the screen before any receiver is registered.
        try{
            Intent intent = getIntent();
            deviceAddress = intent.getStringExtra("device_address");
            if(deviceAddress == null){
                throw new Exception("Device address not specified");
            }
            bluetoothId = intent.getStringExtra("bluetooth_id");
            if(bluetoothId == null){
                throw new Exception("Device bluetoothId not specified");
            }
            if(intent.hasExtra("device")){
                device = intent.getParcelableExtra("device");
            }
            if(intent.hasExtra("original_type")){
                originalType = (Device.DeviceType)intent.getSerializableExtra("original_type");
            }
            if(intent.hasExtra("update_version")){
                updateVersion = intent.getStringExtra("update_version");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, R.string.device_firmware_update_device_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        MainApplication requestQueue = MainApplication.instance;
        IntentFilter intentFilter = new IntentFilter("ZalnovelBluetoothConnection.CONNECTION_STATE_UPDATED");
        // Registered before the first setState, so connection broadcasts reach whichever state is
        // current.
        broadcastManager.registerReceiver(otaReceiver, intentFilter);

        Toolbar toolbar = findViewById(R.id.toolbarMenu);
        LinearLayout deviceLayout = findViewById(R.id.linlaDevice);
        deviceText = findViewById(R.id.tvDevice);
        LinearLayout esioVersionLayout = findViewById(R.id.linlaVersionInfo);
        versionLayout = findViewById(R.id.linlaVersion);
        versionText = findViewById(R.id.tvVersion);
        versionArrow = findViewById(R.id.ivArrowVersion);
        releaseDateText = findViewById(R.id.tvReleaseDate);
        changelogText = findViewById(R.id.tvChangelog);
        progressLayout = findViewById(R.id.linlaUpdateProgress);
        logLayout = findViewById(R.id.linlaLog);
        logText = findViewById(R.id.tvLog);
        logScrollView = findViewById(R.id.svLog);
        ProgressBar progressBar = findViewById(R.id.pbProgress);
        stepText = findViewById(R.id.tvStep);
        saveButton = findViewById(R.id.btnSave);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.device_firmware_update_title));
        }
        saveButton.setOnClickListener(new ClickActionListener(4, this));
        // Only superusers can open the version choice from the version row.
        if(logVisible){
            versionLayout.setOnClickListener(new OtaButtonClickListener(this));
        }
        // Starts the state machine.
        setState(OtaState.OBTAINING_DEVICE);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacks(null);
        broadcastManager.unregisterReceiver(otaReceiver);
        // Disconnecting here ends any update in progress when the screen goes away;
        // CHECK_REMOTE_STATUS notices through isDestroyed.
        if(connection != null){
            connection.disconnect();
        }
        handlerThread.quit();
        MainApplication requestQueue = MainApplication.instance;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation leaves only when canExit allows it and warns otherwise; every item is
        // reported as handled.
        if(item.getItemId() == android.R.id.home){
            if(!canExit()){
                Toast.makeText(this, R.string.device_firmware_update_back_warning, Toast.LENGTH_LONG).show();
            }else{
                finish();
            }
        }
        return true;
    }

    @Override
    public final void onBackPressed()
    {
        // Back is blocked the same way while an update runs.
        if(!canExit()){
            Toast.makeText(this, R.string.device_firmware_update_back_warning, Toast.LENGTH_LONG).show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Static and driven entirely by the activity's fields. It touches views, so callers must be on
     * the UI thread.
     */
    public static void refreshUi(ZalnovelDeviceOTA ota)
    {
        if(ota.getSupportActionBar() != null){
            // The Up arrow appears only in states where leaving is allowed.
            ota.getSupportActionBar().setDisplayHomeAsUpEnabled(ota.canExit());
        }
        if(ota.device == null){
            ota.deviceText.setText(Device.getDeviceType(ota, ota.originalType) + " " + ota.bluetoothId);
        }else{
            ota.deviceText.setText(ota.device.desc);
        }
        ota.saveButton.setVisibility(ota.state == OtaState.WAITING_FOR_USER_CONFIRMATION || ota.state == OtaState.END_ERROR ? View.VISIBLE : View.GONE);

        // The "step x of y" progress shows exactly while the update is running.
        boolean progressVisible = !ota.canExit();
        ota.progressLayout.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        if(progressVisible){
            ota.stepText.setVisibility(View.VISIBLE);
            ota.stepText.setText(ota.getString(R.string.device_firmware_update_progress_step_pa, ota.currentStepNumber, ota.totalStepNumber));
        }
        ota.logLayout.setVisibility(ota.logVisible ? View.VISIBLE : View.GONE);
        if(ota.logVisible){
            ota.logText.setText(ota.log.toString());
            ota.logScrollView.fullScroll(130);
        }
        progressVisible = false;
        // The arrow marks the version row as choosable for superusers, only before confirmation or
        // after an error.
        if(ota.logVisible && (ota.state == OtaState.OBTAINING_DEVICE || ota.state == OtaState.OBTAINING_VERSION_INFO || ota.state == OtaState.WAITING_FOR_USER_CONFIRMATION || ota.state == OtaState.END_ERROR)){
            progressVisible = true;
        }
        ota.versionArrow.setVisibility(progressVisible ? View.VISIBLE : View.GONE);

        FirmwareInfo firmwareInfo = ota.selectedUpdate;
        if(firmwareInfo != null){
            ota.versionText.setText(firmwareInfo.version);
            // The server date is read as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy HH:mm. A
            // missing or unparseable date shows the no-value text.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date date = null;
            if(ota.selectedUpdate.releaseDate != null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try{
                    date = dateFormat.parse(ota.selectedUpdate.releaseDate);
                }catch(Exception ex){}
            }
            if(date != null){
                ota.releaseDateText.setText(format.format(date));
            }else{
                ota.releaseDateText.setText(R.string.no_value);
            }
            // optString yields an empty string rather than null for a missing key, so the default
            // changelog appears only when changelog itself is null.
            String message = ota.selectedUpdate.changelog == null ? null : ota.selectedUpdate.changelog.optString("message");
            if(message != null){
                ota.changelogText.setText(message);
            }else{
                ota.changelogText.setText(R.string.device_firmware_update_version_default_changelog);
            }
        }
    }

    public final void setState(OtaState state)
    {
        // A real change stores the state and posts a task with it to the OTA handler thread.
        // Whatever that task does therefore happens after setState returns, in posting order.
        if(this.state != state){
            Objects.toString(state);
            synchronized(this.state){
                this.state = state;
            }
            handler.post(new ActionTask(12, this, state));
        }else{
            // Setting the current state again does not re-enter it; it only runs a task on the UI
            // thread.
            runOnUiThread(new TaskRunnable(7, this));
        }
    }

    /** Starts over from the version choice (superusers only, before or after an update). */
    public final void restart()
    {
        // With updateVersion cleared, a superuser's OBTAINING_VERSION_INFO takes the version list
        // path.
        updateVersion = null;
        selectedUpdate = null;
        retriesLeft = 5;
        setState(OtaState.OBTAINING_VERSION_INFO);
    }

    public final void loadUpdateVersions()
    {
        // Without a device nothing is requested and the state stays as it is.
        if(device == null){
            return;
        }
        Context context = this.context;
        String uid = device.uid;
        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void onError(int errcode, String message) {
                onException(message);
            }

            @Override
            public void onSuccess(Object result) {
                List<FirmwareInfo> firmwareList = (List<FirmwareInfo>)result;
                if(firmwareList != null && firmwareList.size() > 0){
                    // Builds one label per version, e.g. "1.2" marked as latest becomes "1.2
                    // (latest)"; the chosen index goes to VersionSelectListener together with the
                    // full list.
                    String[] items = new String[firmwareList.size()];
                    for(int i = 0; i < firmwareList.size(); ++i){
                        FirmwareInfo info = firmwareList.get(i);
                        items[i] = info.version;
                        if(info.latestVersion){
                            items[i] += " (latest)";
                        }
                    }
                    new AlertDialog.Builder(ZalnovelDeviceOTA.this.context).setTitle(R.string.device_firmware_update_version_select_version).setItems(items, new VersionSelectListener(ZalnovelDeviceOTA.this, firmwareList)).show();
                }else{
                    onException(null);
                }
            }

            @Override
            public void onException(Object error) {
                setState(OtaState.END_ERROR);
            }
        };
        // The list endpoint takes only the device uid, e.g. api_url +
        // "/api/1.0/device/update/list?uid=U".
        String url = context.getString(R.string.api_url) + "/api/1.0/device/update/list?uid=" + uid;
        MainApplication.instance.enqueue(new FirmwareListJsonRequest(url, new FirmwareListResponseHandler(resultHandler), new FirmwareListRequest(context, resultHandler), context));
    }

    public final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The connection state arrives as an ordinal; a missing extra maps to the first
            // ConnectionState value.
            int ordinal = intent.getIntExtra("state", 0);
            ConnectionState state = ConnectionState.values()[ordinal];
            String address = intent.getStringExtra("address");
            String actionUid = intent.getStringExtra("actionUid");
            state.name();
            // Events are dropped until an update connection exists. After that, each one goes to
            // the current state's onEvent on the receiver's thread.
            if(connection == null){
                return;
            }
            ZalnovelDeviceOTA.this.state.handler.onEvent(ZalnovelDeviceOTA.this, state, address, actionUid);
        }
    };

    // True while the update is not running, so the screen may be left
    public final boolean canExit()
    {
        // The five listed states allow leaving. Every other state returns false, including
        // UNKNOWN, DEVICE_FIND and END_REMOTE_SUCCESSFULLY.
        switch(state){
            case OBTAINING_DEVICE:
            case OBTAINING_VERSION_INFO:
            case WAITING_FOR_USER_CONFIRMATION:
            case END_SUCCESSFULLY:
            case END_ERROR:
                return true;
        }
        return false;
    }
}
