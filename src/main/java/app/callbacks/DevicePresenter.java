/*
 * Presenter for a device settings screen: the constructor reads the device uid and depth from the
 * launching intent and resolves the Device it then works on. Actions either show a dialog on the
 * activity directly or start a background thread whose task holds this presenter. deleteDeviceData
 * clears the device and the rows that point at it, releases the database permit, restarts the
 * Bluetooth scan and posts code 9 to the screen. setDevice swaps the device and posts a firmware
 * info refresh to the main looper.
 */
package app.callbacks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class DevicePresenter implements CallbackHost {
    public final ConnectionTarget activity;
    public final DeviceCommands callbacks;
    public final int depth;
    public boolean stopped;
    public boolean pendingSync;
    public boolean pendingUpdate;
    public Device device;

    /**
     * The reference must be both a ZalnovelActivity and a Context; a missing "depth" extra gives
     * 0.
     */
    public DevicePresenter(ConnectionTarget activityRef) {
        this.activity = activityRef;
        this.callbacks = new DeviceCommands(this);
        Intent intent = ((ZalnovelActivity) this.activity).getIntent();
        this.device = Device.getDevice((Context) this.activity, intent.getStringExtra("uid"));
        this.depth = intent.getIntExtra("depth", 0);
    }

    public void setLockPower(int power) {
        // Only GowayLock devices accept a power setting; others get the not-supported notice.
        if (!(this.device instanceof GowayLock)) {
            ((DeviceSettingsActivity) this.activity).showActionNotSupported();
        } else {
            // DeviceConnectTask2 runs off the main thread with the power and code 1.
            new Thread(new DeviceConnectTask2(this, power, 1)).start();
        }
    }

    public void deleteDeviceData() {
        ConnectionTarget activityRef = this.activity;
        Context context = (Context) activityRef;
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        Device device = this.device;
        databaseManager.getClass();
        try {
            SQLiteDatabase writableDatabase = databaseManager.writableDatabase();
            // The device row is matched by Bluetooth ID, while the other tables are matched by
            // uid.
            writableDatabase.delete("device", "bluetooth_id=?", new String[]{device.getBluetoothId()});
            String str = device.uid;
            // Removes triggers where the device is either the event source or the action target.
            writableDatabase.delete("\"trigger\"", "event_device_uid=? OR action_device_uid=?", new String[]{str, str});
            ContentValues contentValues = new ContentValues();
            // Widgets and kit members are detached by blanking the uid rather than deleted.
            contentValues.put("device_uid", "");
            writableDatabase.update("widget", contentValues, "device_uid=?", new String[]{device.uid});
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("kit_uid", "");
            writableDatabase.update("device", contentValues2, "kit_uid=?", new String[]{device.uid});
            writableDatabase.delete("CARD_LIST", "device_uid=?", new String[]{device.uid});
            writableDatabase.delete("network_parameters", "uid=?", new String[]{device.uid});
        } catch (DatabaseManager.UnknownErrorException e) {
            e.printStackTrace();
        } finally {
            // Runs whether the block finishes or throws, so the permit is released on both paths.
            DatabaseManager.releasePermit();
        }
        // Runs even when the deletes failed, and is followed by code 9 on the main thread.
        BeaconManager.getInstance(context).startBluetoothScan();
        new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(this.activity, 9));
    }

    public void setDevice(Device d) {
        this.device = d;
        // FirmwareInfoTask code 0 is posted with the new device.
        new Handler(Looper.getMainLooper()).post(new FirmwareInfoTask(this, d, 0));
    }

    public void disableTimer(int seconds) {
        // Only seconds == 0 is checked against support, so other values always start the background
        // task.
        if (seconds == 0 && this.device.supportsDisableTimer() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
            ((DeviceSettingsActivity) this.activity).showInvalidTimeDialog();
        } else {
            // DeviceRetryRunnable gets the seconds and code 0 on a new thread.
            new Thread(new DeviceRetryRunnable(this, seconds, 0)).start();
        }
    }
}
