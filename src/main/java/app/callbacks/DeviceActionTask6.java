/*
 * Runs one device-settings action selected by the action code against the presenter's device, and
 * hands each outcome to the main thread by posting a follow-up Runnable on a main-looper Handler.
 * Cases 0 to 4 make blocking calls to the device or server (battery read, clock set, door command,
 * NFC card list sync, clock read), so they are meant for a worker thread. Cases 5 and default
 * touch views directly and must run on the main thread; case 3 itself schedules case 5 that way
 * when the server reports an unknown error. The cases cast presenter.activity to Context,
 * ZalnovelActivity and DeviceSettingsActivity, so that object must be all of these.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.data.PacketQueryResult;
import app.data.User;
import app.zalnovel.tasks.DispatchTask;
import app.tasks.BackgroundTask;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public final class DeviceActionTask6 implements Runnable {

    // Selects which device action run() performs.
    public final int action;

    /**
     * Supplies the activity, the device and the callbacks object each case works through.
     */
    public final DevicePresenter presenter;

    public DeviceActionTask6(DevicePresenter devicePresenter, int action) {
        this.action = action;
        this.presenter = devicePresenter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PacketQueryResult nfcList;
        String str;
        int action = this.action;
        DevicePresenter devicePresenter = this.presenter;
        switch (action) {
            case 0:
                // The battery reading is stored on the presenter before the success runnable (code
                // 0) is posted; any exception posts DeviceSettingsTask2 with code 1 instead.
                ConnectionTarget activityRef = devicePresenter.activity;
                try {
                    devicePresenter.setDevice(devicePresenter.callbacks.readBattery((Context) activityRef, devicePresenter.device));
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(activityRef, 0));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activityRef, 1));
                    return;
                }
            case 1:
                ConnectionTarget activityRef2 = devicePresenter.activity;
                boolean updated = false;
                // Up to five attempts; before each, a DeviceSettingsTask carrying the attempt
                // index 0 to 4 is posted to the main thread. The loop stops at the first attempt
                // that does not throw, and if all five throw, updated stays false.
                for (int attempt = 0; attempt < 5; attempt++) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(devicePresenter, attempt, 2));
                    try {
                        // Sets the device clock to the phone's current time (Unix seconds).
                        GPIOrderManager.getInstance((ZalnovelActivity) activityRef2).setTime(devicePresenter.device, (int) (System.currentTimeMillis() / 1000L));
                        updated = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        updated = false;
                    }
                    if (updated) {
                        break;
                    }
                }
                // Success posts SettingsActionRunnable with code 10; five failures post
                // SettingsActionRunnable2 with code 8.
                if (updated) {
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(activityRef2, 10));
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(activityRef2, 8));
                    return;
                }
            case 2:
                ConnectionTarget activityRef3 = devicePresenter.activity;
                boolean opened = false;
                // Same retry pattern for the door command, with its arguments 3 and 0 passed as
                // they stand.
                for (int attempt = 0; attempt < 5; attempt++) {
                    new Handler(Looper.getMainLooper()).post(new DeviceConnectTask2(devicePresenter, attempt, 2));
                    try {
                        GPIOrderManager.getInstance((ZalnovelActivity) activityRef3).lockDoor(devicePresenter.device, 3, 0);
                        opened = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        opened = false;
                    }
                    if (opened) {
                        break;
                    }
                }
                // Success posts DeviceSettingsRunnable3 and failure SettingsActionRunnable, both
                // with code 4.
                if (opened) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(activityRef3, 4));
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(activityRef3, 4));
                    return;
                }
            case 3:
                // Devices reporting network settings as NOT_SUPPORTED take the phone-relay path:
                // the card list is fetched from the server and written to the device through
                // GPIOrderManager. All other devices go to sendNfcList below.
                if (devicePresenter.device.supportsNetworkSettings() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                    Context context = (Context) devicePresenter.activity;
                    DeviceManager deviceManager = DeviceManager.getInstance(context);
                    try {
                        nfcList = deviceManager.getNfcList(devicePresenter.device.uid);
                    } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                        e.printStackTrace();
                        // A superuser falls back to card packets stored locally, and those stored
                        // packets are deleted once loaded. Other users get an error posted and the
                        // action stops.
                        if (User.isSuperuser(context)) {
                            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                            nfcList = databaseManager.loadCardList(new DeviceSettingsState(devicePresenter));
                            databaseManager.deleteCardPackets(new UserIdState(devicePresenter));
                        } else {
                            new Handler(Looper.getMainLooper()).post(new BackgroundTask(7, devicePresenter, context));
                            nfcList = null;
                            return;
                        }
                    } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new DeviceActionTask(devicePresenter, 2));
                        return;
                    }
                    try {
                        GPIOrderManager.getInstance(context).updateNfcCardList(devicePresenter.device, nfcList);
                        try {
                            // A failure to set the server's synchronized flag is only printed; the
                            // local flag is still set and cached, so local and server state can
                            // then differ.
                            deviceManager.updateDeviceFields(devicePresenter.device.uid, null, null, null, null, null, null, null, null, null, null, Boolean.TRUE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        devicePresenter.device.synchronizedNFCCards = Boolean.TRUE;
                        devicePresenter.device.cache(context);
                        new Handler(Looper.getMainLooper()).post(new androidx.lifecycle.MultiTaskRunnable(6, devicePresenter, context));
                        return;
                    } catch (GPIOrderManager.GPIOrderNotSupportedException | BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
                        e.printStackTrace();
                        if (User.isSuperuser(context)) {
                            nfcList.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            DatabaseManager.getInstance(context).saveCardPackets(nfcList);
                        }
                        new Handler(Looper.getMainLooper()).post(new DispatchTask(5, devicePresenter, context));
                        return;
                    }
                }
                // Each server-side failure maps to its own main-thread follow-up; an unknown error
                // is routed to case 5 of this class.
                try {
                    devicePresenter.callbacks.sendNfcList((Context) devicePresenter.activity, devicePresenter.device);
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask2(devicePresenter, 2));
                    return;
                } catch (DeviceManager.DeviceNotConnectedToInternetException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask3(devicePresenter, 2));
                    return;
                } catch (DeviceManager.UnsupportedDeviceException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask4(devicePresenter, 3));
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask(devicePresenter, 2));
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask6(devicePresenter, 5));
                    return;
                }
            case 4:
                ConnectionTarget activityRef4 = devicePresenter.activity;
                try {
                    // For example, a reading of 90061 seconds (86400 + 3600 + 60 + 1) formats as
                    // "2000-01-02 01:01:01".
                    int readTime = GPIOrderManager.getInstance((Context) activityRef4).readTime(devicePresenter.device);
                    // The device counts seconds from 2000-01-01 00:00:00 UTC.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    calendar.set(2000, 0, 1, 0, 0, 0);
                    // Field 13 is Calendar.SECOND, so the reading is added as seconds.
                    calendar.add(13, readTime);
                    // The formatter is also set to UTC so the string is not shifted into the
                    // phone's time zone.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    str = dateFormat.format(calendar.getTime());
                    new Handler(Looper.getMainLooper()).post(new androidx.lifecycle.MultiTaskRunnable(7, devicePresenter, str));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure reading or converting the clock posts DeviceSettingsRunnable2
                    // with code 11.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(activityRef4, 11));
                }
                return;
            case 5:
                // Reached on the main thread from case 3's unknown-error branch; it ends the
                // loading state and shows a generic error.
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) devicePresenter.activity;
                deviceSettingsActivity.hideLoading();
                Toast.makeText(deviceSettingsActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            default:
                // Any action code outside 0 to 5 lands here; the loading dialog is dismissed only
                // if it is showing.
                DeviceSettingsActivity deviceSettingsActivity2 = (DeviceSettingsActivity) devicePresenter.activity;
                if (deviceSettingsActivity2.loadingDialog.isDialogShowing()) {
                    deviceSettingsActivity2.loadingDialog.dismiss();
                }
                Toast.makeText(deviceSettingsActivity2, "Invalid device version type", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
