/*
 * Drives a device detail screen whose host is both the DeviceInfoHost and the activity. The
 * constructor takes the device from the launching intent and finishes the activity if there is
 * none. It then fills in the device's display fields, sets the user's role from the stored
 * location, attaches related devices and registers statusReceiver for broadcasts named after the
 * device uid. statusReceiver either patches the device in place and rebuilds the host's adapter,
 * or calls refresh, which reloads the device by uid and posts a main-thread update. changeReceiver
 * stores a change code for the matching device and posts a follow-up task, while runInitialChecks
 * and startOta open other screens for a result.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import broadcast.BroadcastHelper;
import app.clockin.StatusPostTask;
import app.device.BrainDevice;
import app.device.Plug30Device;
import app.device.SecurityDevice;
import app.utilities.DeviceStatusFormatter;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.stream.ZalnovelStreamConnection;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

public final class DeviceInfoPresenter {
    public final ZalnovelActivity activity;
    public final BroadcastReceiver changeReceiver;
    /**
     * Last change code taken from changeReceiver's broadcast: 0 until the first one, and -1 when
     * that broadcast carried no change extra.
     */
    public int changeCode;
    public Device device;
    /**
     * NO_DEVICE unless the intent names a type; in that case it replaces device.type once the
     * constructor has registered the receiver.
     */
    public Device.DeviceType initialType;
    public final DeviceActions deviceActions;
    public final DeviceInfoHost host;
    public boolean registered;
    public ZalnovelStreamConnection stream;
    /**
     * GUEST when the device's location is not in the local database; it stays null if the
     * constructor stopped early.
     */
    public Location.UserSettings.PermissionType userRole;
    public com.sylemex.everoulibrary.model.BeaconDevice updateBrain;
    public ScheduledExecutorService executor;
    public CountdownTimer recordingTimer;
    /**
     * Copied onto each device object that refresh reloads, so the shown image survives the reload.
     */
    public Bitmap thumbnail;
    public final BroadcastReceiver statusReceiver;

    /**
     * Builds the initial checks and uploads their status. Only when checksWithErrors reports a
     * nonzero count does it open the configure wizard with the checks, for request code 10000.
     */
    public final void runInitialChecks() {
        DeviceInfoHost host2 = this.host;
        ArrayList<ZalnovelCheck> checks = ZalnovelCheckManager.getInitialChecks((Context) host2);
        ZalnovelCheckManager.uploadChecksStatus((Context) host2, checks);
        if (ZalnovelCheckManager.checksWithErrors(checks) != 0) {
            Intent checksUi = new Intent((Context) host2, MobileConfigureWizard.class);
            checksUi.putParcelableArrayListExtra("Checks", checks);
            ((ZalnovelActivity) host2).startActivityForResult(checksUi, 10000);
        }
    }

    public final void startOta(Intent data) {
        String address;
        String bluetooth;
        Device.DeviceType type;
        // When ota_mode is false, the address, Bluetooth id and original type come from the
        // current device; when it is true, they come from the result intent instead.
        boolean updateMode = data.getBooleanExtra("ota_mode", false);
        Device device2 = this.device;
        if (!updateMode) {
            address = device2.getAddress();
            bluetooth = device2.getBluetoothId();
            type = device2.originalType;
        } else {
            address = data.getStringExtra("device_address");
            bluetooth = data.getStringExtra("bluetooth_id");
            // original_type must be the exact name of a DeviceType constant, otherwise valueOf
            // throws.
            type = Device.DeviceType.valueOf(data.getStringExtra("original_type"));
        }
        // The update version always comes from the current device, whichever source supplied the
        // address.
        String updateVersion = device2.updateVersion;
        ZalnovelActivity activity2 = this.activity;
        // The OTA screen's intent is built with the activity but started from the host, with
        // request code 20002; both are the same object.
        Intent ota = new Intent(activity2, ZalnovelDeviceOTA.class);
        ota.putExtra("device_address", address);
        ota.putExtra("bluetooth_id", bluetooth);
        ota.putExtra("original_type", type);
        ota.putExtra("device", device2);
        ota.putExtra("update_version", updateVersion);
        ((ZalnovelActivity) this.host).startActivityForResult(ota, 20002);
    }

    public DeviceInfoPresenter(DeviceInfoHost host2) {
        this.changeCode = 0;
        this.initialType = Device.DeviceType.NO_DEVICE;
        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context ctx, Intent intent) {
                DeviceInfoPresenter presenter = DeviceInfoPresenter.this;
                Device device2 = presenter.device;
                // The branch is chosen by the device's runtime class. Any class not listed, and
                // several fall-through cases below, end in refresh.
                boolean brain = device2 instanceof BrainDevice;
                DeviceActions cache = presenter.deviceActions;
                DeviceInfoHost host2a = presenter.host;
                ZalnovelActivity me = presenter.activity;
                if (brain) {
                    // A brain device broadcast without a log extra skips this block and reaches
                    // refresh at the end.
                    if (intent.hasExtra("log")) {
                        LogEntry model = new LogIntentModel(intent);
                        LogEntry.LogType type = model.logType;

                        // Only log types at ordinal 48 or 57 pass; the rest return with no change.
                        // These are positions in LogEntry.LogType, so reordering that enum changes
                        // which logs match.
                        if (type.ordinal() != 48) {
                            switch (type.ordinal()) {
                                case 57:
                                    break;
                                default:
                                return;
                            }
                        }
                        presenter.device.status = (Integer) model.status;
                        presenter.device.lastChange = intent.getStringExtra("last_change");
                        // With status 1 and a video list showing its empty state, the update
                        // version is cleared and the empty state turned off before the adapter is
                        // rebuilt.
                        if (((Integer)model.status).intValue() == 1) {
                            DeviceInfoActivity host2af = (DeviceInfoActivity)host2a;
                            if (((host2af.recyclerView.getAdapter() instanceof VideoListAdapter)?((VideoListAdapter)host2af.recyclerView.getAdapter()).showEmpty:false)) {
                                presenter.device.updateVersion = null;
                                if(host2af.recyclerView.getAdapter() instanceof VideoListAdapter) {
                                    ((VideoListAdapter)host2af.recyclerView.getAdapter()).showEmpty = false;
                                }
                            }
                        }
                        ((DeviceInfoActivity)host2a).setupAdapter();
                        return;
                    }
                } else if (device2 instanceof Plug30Device) {
                    PushNotification model = new IntentDeviceModel(intent);
                    LogEntry.LogType type = model.log.logType;
                    // Ordinal 13 is ignored and ordinal 37 is handled below; any other type leaves
                    // the switch and ends in refresh.
                    switch (type.ordinal()) {
                        case 13:
                           return;
                        case 37:
                            // Only status 74 copies the reported power consumption into the
                            // presenter's device and hands that device to the device list adapter;
                            // other statuses return with no change.
                            if (model.device.status == 74) {
                                ((Plug30Device)presenter.device).powerConsumption = model.device.powerConsumption;
                                Device device2b = presenter.device;
                                DeviceInfoActivity host2af = (DeviceInfoActivity)host2a;
                                if(host2af.recyclerView.getAdapter() instanceof DeviceListAdapter) {
                                    ((DeviceListAdapter)host2af.recyclerView.getAdapter()).device = device2b;
                                    ((DeviceListAdapter) host2af.recyclerView.getAdapter()).notifyDataSetChanged();
                                }
                                return;
                            }
                            return;
                    }
                } else if (device2 instanceof SecurityDevice) {
                    LogEntry.LogType type = (LogEntry.LogType)intent.getSerializableExtra("log_type");
                    // Security broadcasts without a log_type are ignored.
                    if (type == null) {
                       return;
                    }
                    // An accelerometer log sets status 2 and the change time in place; any other
                    // type reloads through refresh.
                    if (type == LogEntry.LogType.LOG_ACCELEROMETER) {
                        Device updated = presenter.device;
                        updated.status = 2;
                        updated.lastChange = intent.getStringExtra("last_change");
                        ((DeviceInfoActivity) host2a).setupAdapter();
                        return;
                    }
                    presenter.refresh();
                    return;
                }
                presenter.refresh();
            }
        };
        this.changeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context ctx, Intent intent) {
                DeviceInfoPresenter presenter = DeviceInfoPresenter.this;
                // Ignores broadcasts while the device is null, as after an early constructor
                // return or a refresh that found nothing.
                if (presenter.device == null)
                    return;
                String uid = intent.getStringExtra("uid");
                // The broadcast must carry a uid extra, and only one matching this device is acted
                // on.
                if (uid.equals(presenter.device.uid)) {
                    presenter.changeCode = intent.getIntExtra("change", -1);
                    // StatusPostTask kind 2 is posted to the main looper, so it runs on the UI
                    // thread after this receive returns.
                    new Handler(Looper.getMainLooper()).post(new StatusPostTask(2, DeviceInfoPresenter.this));
                }
            }
        };
        this.registered = false;
        this.host = host2;
        this.deviceActions = new DeviceActions();
        // The host must also be a ZalnovelActivity, so host and activity refer to one object.
        this.activity = (ZalnovelActivity)host2;
        Intent intent = this.activity.getIntent();
        if (intent.hasExtra("type")) {
            this.initialType = Device.DeviceType.valueOf(intent.getStringExtra("type"));
        }

        this.device = (Device)intent.getParcelableExtra("device") ;
        // Without a device extra the activity finishes and construction stops, leaving userRole
        // null and no receiver registered.
        if (this.device == null) {
            this.activity.finish();
            return;
        }
        // refresh recomputes these same three display fields after each reload.
        this.device.statusDescription = DeviceStatusFormatter.getStatusText((Context)this.activity, this.device);
        this.device.iconResource = DeviceStatusFormatter.getDeviceIcon(this.device);
        this.device.roomName = Room.getNameByUid((Context)this.activity, this.device.roomUid);

        String locationid = this.device.locUid;
        // A location carrying only the uid selects that location in getLocations.
        Location filter2 = new Location();
        filter2.uid = locationid;
        DatabaseManager ddb = DatabaseManager.getInstance((Context)this.activity);
        // The location is looked up by the device's locUid, and the first match's user settings
        // decide the role.
        ArrayList<Location> locations = ddb.getLocations(filter2);
        if(!locations.isEmpty()) {
            Location.UserSettings user = locations.get(0).userSettings;
            this.userRole = user.getPermissionTypeOrGuest();
        }
        else
            this.userRole = Location.UserSettings.PermissionType.GUEST;

        ArrayList<Device> childList = this.deviceActions.getRelatedDevices((Context)this.activity, this.device);
        // An empty related-device list gives an empty children array rather than null.
        this.device.children = childList.toArray(new Device[0]);
        BroadcastHelper managedHost = BroadcastHelper.getInstance((Context)this.activity);
        // Broadcast actions are the device uid; thermostats also listen on their climate's action, if any.
        IntentFilter filter = new IntentFilter(this.device.uid);
        if (this.device.type == Device.DeviceType.THERMOSTAT && this.device.climate != null) {
            filter.addAction(this.device.climate);
        }
        managedHost.register(this.statusReceiver, filter);
        // The type override comes after the filter is built, so the THERMOSTAT check above uses
        // the type carried in the parcel.
        if (this.initialType != Device.DeviceType.NO_DEVICE) {
            this.device.type = this.initialType;
        }
    }

    /**
     * Reloads the device by uid through DeviceActions, restores its display fields and thumbnail,
     * then posts DeviceActionRunnable5 kind 0 to the main looper.
     */
    public final void refresh() {
        if (this.device == null) return;
        String uid = this.device.uid;
        this.device = this.deviceActions.getDeviceByUid(this.activity, uid);
        // When the lookup returns null, the device field becomes null, no update is posted, and
        // later refresh calls return at once.
        if (this.device != null) {
            this.device.statusDescription = DeviceStatusFormatter.getStatusText((Context) this.activity, this.device);
            this.device.iconResource = DeviceStatusFormatter.getDeviceIcon(this.device);
            this.device.roomName = Room.getNameByUid((Context) this.activity, this.device.roomUid);
            this.device.thumbnail = this.thumbnail;
            new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(this, 0));
        }
    }
}
