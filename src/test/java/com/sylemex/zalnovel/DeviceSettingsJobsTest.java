package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DeviceSettingsAdapter;
import app.data.User;
import app.devices.NfcDeviceAdapter;

import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.extra.DeviceFinderActivity;
import com.sylemex.zalnovel.extra.GeofenceListActivity;
import com.sylemex.zalnovel.extra.JobResetLogsActivity;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.extra.ZalnovelAdvertisementTestActivity;
import com.sylemex.zalnovel.extra.ZalnovelBluetoothTestActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.extra.ZalnovelGarageDoorNewTestActivity;
import com.sylemex.zalnovel.extra.ZalnovelGarageDoorTestActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelSensibilityConfigurationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device settings and per-type configuration, and developer tools. */
@SuppressWarnings("unchecked")
public class DeviceSettingsJobsTest extends AppTestBase {

    private static final String LOC = "loc-home";
    private static final String ROOM = "room-hall";

    /** Signs in an owner of LOC with room ROOM on the stand-in. */
    private User owner(String email) throws Exception {
        User user = signIn(email);
        cloud.state.table("rooms").put(ROOM, new JSONObject().put("uid", ROOM).put("loc_uid", LOC).put("name", "Hall"));
        currentLocation(user, LOC, 0);
        return user;
    }

    /** A device of the given type linked in ROOM on the stand-in; the app then syncs the location into its database. */
    private Device linked(String uid, int type, JSONObject extra) throws Exception {
        JSONObject row = extra == null ? new JSONObject() : extra;
        row.put("uid", uid).put("type", type).put("loc_uid", LOC).put("room_uid", ROOM)
                .put("desc", "Device " + uid).put("bluetooth_key", "00112233445566778899AABBCCDDEEFF").put("status", 0);
        if (!row.has("bluetooth_id")) row.put("bluetooth_id", "0A0B0C0D");
        // the fields the maker's record of every device carries
        for (String flag : new String[]{"beacon", "is_barrier", "remote", "notification", "siren", "motion", "disable_control_access"}) {
            if (!row.has(flag)) row.put(flag, false);
        }
        if (!row.has("extender")) row.put("extender", 0);
        if (!row.has("timer")) row.put("timer", 0);
        if (!row.has("sensibility")) row.put("sensibility", 0);
        if (!row.has("tx_power")) row.put("tx_power", 100);
        cloud.state.table("devices").put(uid, row);
        Location location = offMain(() -> LocationManager.getInstance(context).fetchLocationInfo(LOC));
        DatabaseManager.getInstance(context).saveLocation(location, true);
        Device device = Device.getDevice(context, uid);
        assertNotNull(device);
        return device;
    }

    /**
     * The device's settings as the app opens them: its card in ROOM's device list (as the home's room button opens
     * it) opens the device screen, whose menu opens the settings; depth 1 is their advanced row, depth 2 the
     * superuser row of the advanced list (shown to a superuser, which the user then is).
     */
    private DeviceSettingsActivity settings(String uid, int depth) throws Exception {
        if (depth == 2) {
            User user = User.loadCurrentUser(context);
            user.superuser = true;
            user.save(context);
        }
        Room room = Room.fromJsonArray(new org.json.JSONArray().put(cloud.state.row("rooms", ROOM))).get(0);
        LocationKitDevicesActivity list = Robolectric.buildActivity(LocationKitDevicesActivity.class, new Intent(context,
                LocationKitDevicesActivity.class).putExtra("room", room).putExtra("permission_type", "OWNER")).setup().get();
        int[] card = {-1};
        until(() -> {
            app.location.DeviceStateMap cards = (app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter();
            for (int i = 0; cards != null && i < cards.groups.size(); i++) {
                if (cards.groups.get(i).parent != null && uid.equals(cards.groups.get(i).parent.uid)) card[0] = i;
            }
            return card[0] >= 0;
        });
        ((android.view.ViewGroup) list.expandableList.getExpandableListAdapter().getGroupView(card[0], true, null, list.expandableList))
                .getChildAt(0).performClick();
        DeviceInfoActivity device = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        until(() -> device.presenter.device.checkedDatetime != null);   // its own refresh (device/info) ends first
        shadowOf(device).clickMenuItem(R.id.action_device_settings);
        DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class,
                startedFor(device, DeviceSettingsActivity.class, 91)).setup().get();
        for (int level = 1; level <= depth; level++) {
            click(screen, level == 1 ? 33 : 51);
            screen = Robolectric.buildActivity(DeviceSettingsActivity.class, startedFor(screen, DeviceSettingsActivity.class, 91)).setup().get();
        }
        return screen;
    }

    /** The settings list's row of the given item type, bound as the list binds it (after the list laid out all its rows). */
    private RecyclerView.ViewHolder row(DeviceSettingsActivity screen, int itemType) {
        RecyclerView list = screen.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == itemType) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, itemType);
                adapter.bindViewHolder(holder, i);
                return holder;
            }
        }
        throw new AssertionError("no row of type " + itemType);
    }

    /** Clicks what the user clicks on the row of the given item type (its button, its box, or the row). */
    private void click(DeviceSettingsActivity screen, int itemType) {
        RecyclerView.ViewHolder holder = row(screen, itemType);
        if (holder instanceof DeviceSettingsAdapter.ButtonHolder) {
            ((DeviceSettingsAdapter.ButtonHolder) holder).button.performClick();
        } else if (holder instanceof DeviceSettingsAdapter.AccessLevelsHolder) {
            ((DeviceSettingsAdapter.AccessLevelsHolder) holder).container.performClick();
        } else {
            holder.itemView.performClick();
        }
    }

    /** The screen the settings started for a result, checked against the expected class and request code. */
    private Intent startedFor(Activity screen, Class<?> expected, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    // Renaming a device in its settings list stores the new name on the server (device/update).
    @Test
    public void renameInSettingsUpdatesDevice() throws Exception {
        owner("sam@example.com");
        linked("dev-plug", 12, null);
        DeviceSettingsActivity screen = settings("dev-plug", 0);

        EditText name = ((DeviceSettingsAdapter.EditTextHolder) row(screen, 0)).editText;
        assertEquals("Device dev-plug", name.getText().toString());
        name.setText("Kettle");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        until(() -> "Kettle".equals(cloud.state.row("devices", "dev-plug").optString("desc")));
        until(() -> "Kettle".equals(Device.getDevice(context, "dev-plug").desc));
        assertTrue(screen.presenter.device.desc.equals("Kettle"));
    }


    // The room row opens the room picker; the room picked there moves the device on the server (device/update).
    @Test
    public void moveDeviceToAnotherRoom() throws Exception {
        owner("mia@example.com");
        cloud.state.table("rooms").put("room-kitchen", new JSONObject().put("uid", "room-kitchen").put("loc_uid", LOC).put("name", "Kitchen"));
        linked("dev-lamp", 12, null);
        DeviceSettingsActivity screen = settings("dev-lamp", 0);

        click(screen, 1);
        Intent pick = startedFor(screen, DeviceRoomSelectionActivity.class, 1);
        DeviceRoomSelectionActivity picker = Robolectric.buildActivity(DeviceRoomSelectionActivity.class, pick).setup().get();
        ListView rooms = picker.findViewById(R.id.listView);
        View kitchen = null;
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            View item = rooms.getAdapter().getView(i, null, rooms);
            Room room = (Room) rooms.getAdapter().getItem(i);
            if (room != null && room.uid.equals("room-kitchen")) kitchen = item;
        }
        assertNotNull(kitchen);
        kitchen.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        until(() -> "room-kitchen".equals(cloud.state.row("devices", "dev-lamp").optString("room_uid")));
        until(() -> "room-kitchen".equals(Device.getDevice(context, "dev-lamp").roomUid));
    }

    // The button-type row of a double switch (advanced list) goes through the device scan to the
    // button-type screen; the type picked there is stored on the server and the screen closes with OK.
    @Test
    public void configureButtonType() throws Exception {
        owner("ben@example.com");
        linked("dev-switch", 3, null);
        DeviceSettingsActivity screen = settings("dev-switch", 1);

        click(screen, 7);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 2);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent config = startedFor(screen, DeviceButtonTypeConfigActivity.class, 9);
        assertEquals("dev-switch", ((Device) config.getParcelableExtra("device")).uid);

        DeviceButtonTypeConfigActivity types = Robolectric.buildActivity(DeviceButtonTypeConfigActivity.class, config).setup().get();
        ListView list = types.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());   // multi switch, crossover switch, push button, [Update]
        list.getAdapter().getView(2, null, list).performClick();
        ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        until(types::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
        assertEquals("3", cloud.state.row("devices", "dev-switch").optString("button_type"));
    }

    // The thermostat card of the settings list: it shows the thermostat's working mode and temperatures.
    @Test
    public void thermostatCardShowsTemperatures() throws Exception {
        owner("tom@example.com");
        linked("dev-th", 11, new JSONObject().put("thermostat_mode", 0).put("temperature_home", 21.0)
                .put("temperature_away", 18.0).put("temperature_sleep", 19.0).put("temperature_freeze", 7.0));
        DeviceSettingsActivity screen = settings("dev-th", 0);

        DeviceSettingsAdapter.ThermostatHolder card = (DeviceSettingsAdapter.ThermostatHolder) row(screen, 5);
        assertEquals(R.id.btnHeat, card.workingModeGroup.getCheckedRadioButtonId());
        assertEquals(context.getString(R.string.temperature_value, "21.0"), card.homeTempText.getText().toString());
        assertTrue(!card.climateSwitch.isChecked());
    }

    // A thermostat with no freezing temperature set shows its card with the freezing bar disabled.
    @Test
    public void thermostatCardWithoutFreezeTemperature() throws Exception {
        owner("ted@example.com");
        linked("dev-th", 11, new JSONObject().put("thermostat_mode", 0).put("temperature_home", 21.0)
                .put("temperature_away", 18.0).put("temperature_sleep", 19.0));
        DeviceSettingsActivity screen = settings("dev-th", 0);

        DeviceSettingsAdapter.ThermostatHolder card = (DeviceSettingsAdapter.ThermostatHolder) row(screen, 5);
        assertEquals(context.getString(R.string.disabled), card.freezingTempText.getText().toString());
        assertEquals(0, card.freezingSeekBar.getProgress());
    }

    // Moving a bar of the thermostat card saves the temperatures the card shows: away one step up is
    // 18.5, and home, sleep and freezing stay as they were.
    @Test
    public void thermostatCardSavesShownTemperatures() throws Exception {
        owner("tia@example.com");
        linked("dev-th", 11, new JSONObject().put("thermostat_mode", 0).put("temperature_home", 21.0)
                .put("temperature_away", 18.0).put("temperature_sleep", 19.0).put("temperature_freeze", 7.0));
        DeviceSettingsActivity screen = settings("dev-th", 0);

        DeviceSettingsAdapter.ThermostatHolder card = (DeviceSettingsAdapter.ThermostatHolder) row(screen, 5);
        card.awaySeekBar.setProgress(card.awaySeekBar.getProgress() + 1);
        assertEquals(context.getString(R.string.temperature_value, "18.5"), card.awayTempText.getText().toString());
        shadowOf(card.awaySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(card.awaySeekBar);
        until(() -> !Double.valueOf(18.0).equals(screen.presenter.device.temperatureAway));
        assertEquals(18.5, screen.presenter.device.temperatureAway, 0.0);
        assertEquals(21.0, screen.presenter.device.temperatureHome, 0.0);
        assertEquals(19.0, screen.presenter.device.temperatureSleep, 0.0);
        assertEquals(7.0, screen.presenter.device.temperatureFreeze, 0.0);
    }

    // The stream row of a hub's settings: 90 stream minutes left read as 1 hour and 30 minutes.
    @Test
    public void streamRowShowsHoursAndMinutes() throws Exception {
        owner("sam@example.com");
        linked("dev-brain", 17, new JSONObject().put("connection_status", false).put("stream_minutes_remaining", 90));
        DeviceSettingsActivity screen = settings("dev-brain", 0);

        DeviceSettingsAdapter.StreamHolder stream = (DeviceSettingsAdapter.StreamHolder) row(screen, 53);
        assertEquals(context.getString(R.string.video_minutes_remaining, 1, 30), stream.streamText.getText().toString());
    }

    // BLE: the sensibility row goes through the device scan to the sensibility screen; the value that
    // screen returns (after its BLE order) is shown in the list. The BLE order itself needs the device's radio.
    @Test
    public void sensibilityFromConfigurationScreenIsShown() throws Exception {
        owner("eva@example.com");
        linked("dev-pir", 29, new JSONObject().put("sensibility", 16));
        DeviceSettingsActivity screen = settings("dev-pir", 1);
        assertEquals(context.getString(R.string.min), ((DeviceSettingsAdapter.CommonHolder) row(screen, 12)).valueText.getText().toString());

        click(screen, 12);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 7);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent config = startedFor(screen, ZalnovelSensibilityConfigurationActivity.class, 20);
        assertEquals("dev-pir", ((Device) config.getParcelableExtra("device_info")).uid);

        shadowOf(screen).receiveResult(config, Activity.RESULT_OK, new Intent().putExtra("sensibility", 8));
        assertEquals(8.0, screen.presenter.device.sensibility, 0.0);
        assertEquals(context.getString(R.string.medium), ((DeviceSettingsAdapter.CommonHolder) row(screen, 12)).valueText.getText().toString());
    }

    // With Bluetooth off: the sensibility screen, which sets the value by a BLE order, closes at once.
    @Test
    public void sensibilityScreenClosesWithBluetoothOff() throws Exception {
        owner("eli@example.com");
        linked("dev-pir", 29, new JSONObject().put("sensibility", 16));
        DeviceSettingsActivity screen = settings("dev-pir", 1);
        click(screen, 12);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 7);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent config = startedFor(screen, ZalnovelSensibilityConfigurationActivity.class, 20);

        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ZalnovelSensibilityConfigurationActivity sensibility =
                Robolectric.buildActivity(ZalnovelSensibilityConfigurationActivity.class, config).setup().get();
        until(sensibility::isFinishing);
    }

    // BLE: the proximity row goes through the device scan to the beacon screen, which shows the
    // device's beacon state and TX power; changing them are BLE orders to the device.
    @Test
    public void beaconConfigurationOpensWithDeviceValues() throws Exception {
        owner("ian@example.com");
        linked("dev-plug", 12, new JSONObject().put("tx_power", 164).put("beacon", true));
        DeviceSettingsActivity screen = settings("dev-plug", 1);

        click(screen, 11);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 10);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent config = startedFor(screen, ZalnovelBeaconConfigActivity.class, 25);

        ZalnovelBeaconConfigActivity beacon = Robolectric.buildActivity(ZalnovelBeaconConfigActivity.class, config).setup().get();
        assertEquals("dev-plug", beacon.device.uid);
        assertEquals(164, (int) beacon.device.txpower);
        assertTrue(beacon.beaconSwitch.isChecked());
    }

    // Screen turned: the beacon screen comes back with its TX power dialog open without a crash, and
    // that dialog, which has lost whom to tell the value, closes.
    @Test
    public void beaconScreenTurnsWithTxPowerDialogOpen() throws Exception {
        owner("ina@example.com");
        linked("dev-plug", 12, new JSONObject().put("tx_power", 164).put("beacon", true));
        DeviceSettingsActivity screen = settings("dev-plug", 1);
        click(screen, 11);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 10);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent config = startedFor(screen, ZalnovelBeaconConfigActivity.class, 25);

        org.robolectric.android.controller.ActivityController<ZalnovelBeaconConfigActivity> beacon =
                Robolectric.buildActivity(ZalnovelBeaconConfigActivity.class, config).setup();
        beacon.get().txPowerValue.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(beacon.get().getSupportFragmentManager().findFragmentByTag("SeekBarDialog"));
        beacon.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, beacon.get().getSupportFragmentManager().findFragmentByTag("SeekBarDialog"));
    }

    // The sync button of an NFC access device with Wi-Fi asks the server to send the card list to
    // it (device/nfc/list/send) and reports it updated.
    @Test
    public void syncNfcListThroughServer() throws Exception {
        owner("noa@example.com");
        linked("dev-nfc", 63, new JSONObject().put("connection_status", true).put("remote", true));
        DeviceSettingsActivity screen = settings("dev-nfc", 0);

        click(screen, 43);
        until(() -> cloud.state.row("devices", "dev-nfc").optBoolean("synchronized_nfc_cards"));
        assertEquals("nfc/list/send", cloud.state.row("devices", "dev-nfc").optString("last_command"));
        until(() -> context.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
    }

    // The global BLE reset of a hub reachable through the server reboots its BLE remotely
    // (device/reboot/ble) and reports success.
    @Test
    public void rebootHubBleThroughServer() throws Exception {
        owner("leo@example.com");
        linked("dev-hub", 53, new JSONObject().put("connection_status", true).put("remote", true));
        DeviceSettingsActivity screen = settings("dev-hub", 0);

        click(screen, 48);
        until(() -> "reboot/ble".equals(cloud.state.row("devices", "dev-hub").optString("last_command")));
        until(() -> context.getString(R.string.ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    // The Reset WIFI button of a hub reachable through the server, in the settings its device screen's
    // menu opens, reboots its Wi-Fi remotely (device/reboot/wifi) and reports success.
    @Test
    public void resetHubWifiThroughServer() throws Exception {
        owner("leo@example.com");
        linked("dev-hub", 53, new JSONObject().put("connection_status", true).put("remote", true));
        DeviceSettingsActivity screen = settings("dev-hub", 0);

        click(screen, 47);
        until(() -> "reboot/wifi".equals(cloud.state.row("devices", "dev-hub").optString("last_command")));
        until(() -> context.getString(R.string.ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    // BLE: the movement configuration row (superuser list) goes through the device scan to the
    // movement screen, whose frequency/timeout buttons set the values sent; the update itself is a BLE order.
    @Test
    public void movementConfigurationOpensAndSetsValues() throws Exception {
        owner("ona@example.com");
        linked("dev-move", 39, null);
        DeviceSettingsActivity screen = settings("dev-move", 2);

        click(screen, 31);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 22);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MovementConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dev-move", next.getStringExtra("device_uid"));

        MovementConfigActivity movement = Robolectric.buildActivity(MovementConfigActivity.class, next).setup().get();
        assertEquals("dev-move", movement.device.uid);
        movement.findViewById(R.id.btnIncrease).performClick();
        assertEquals(6, movement.frequency);
        assertEquals("6s", ((TextView) movement.findViewById(R.id.tvFrequency)).getText().toString());
    }

    // BLE: the lock configuration row goes through the device scan to the lock screen, which shows
    // the lock's stored switches and power; a change is sent to the lock over BLE before the server.
    @Test
    public void easyLockConfigurationShowsLock() throws Exception {
        owner("max@example.com");
        linked("dev-lock", 66, new JSONObject().put("is_ir_enabled", true).put("buzzer", false).put("alarm", true)
                .put("open_speed_brake", false).put("lock_power", 80));
        DeviceSettingsActivity screen = settings("dev-lock", 1);

        click(screen, 36);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 23);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EasyLockConfigActivity.class.getName(), next.getComponent().getClassName());

        EasyLockConfigActivity lock = Robolectric.buildActivity(EasyLockConfigActivity.class, next).setup().get();
        SwitchCompat ir = lock.findViewById(R.id.swIR);
        assertTrue(ir.isChecked());
        assertTrue(((SwitchCompat) lock.findViewById(R.id.swAlarm)).isChecked());
        assertEquals("80", ((TextView) lock.findViewById(R.id.tvPower)).getText().toString());
    }

    // Wi-Fi set over BLE: the network row of a brain (whose row has no motion sensibility) goes through the
    // device scan to the Wi-Fi screen; a scanned QR code fills SSID and password and enables the configure button.
    @Test
    public void brainWifiScreenTakesScannedNetwork() throws Exception {
        owner("kai@example.com");
        linked("dev-brain", 17, new JSONObject().put("connection_status", false));
        DeviceSettingsActivity screen = settings("dev-brain", 1);

        click(screen, 45);
        Intent scan = startedFor(screen, ScanDeviceActivity.class, 26);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent());
        Intent wifi = startedFor(screen, BrainConnectionConfigActivity.class, 27);
        assertEquals("dev-brain", ((Device) wifi.getParcelableExtra("device")).uid);

        BrainConnectionConfigActivity brain = Robolectric.buildActivity(BrainConnectionConfigActivity.class, wifi).setup().get();
        assertTrue(!brain.configureButton.isEnabled());
        shadowOf(brain).clickMenuItem(R.id.action_scan_qr);
        ShadowActivity.IntentForResult qr = shadowOf(brain).getNextStartedActivityForResult();
        assertEquals(1, qr.requestCode);
        shadowOf(brain).receiveResult(qr.intent, Activity.RESULT_OK,
                new Intent().putExtra("ssid", "HomeNet").putExtra("password", "secret123"));
        assertEquals("HomeNet", brain.ssidEdit.getText().toString());
        assertEquals("secret123", brain.passwordEdit.getText().toString());
        assertTrue(brain.configureButton.isEnabled());
    }

    // The access-levels row opens the levels screen; moving one of two second-level devices a level on and
    // saving stores its new level on the server (device/update access_level), the other keeps its level.
    @Test
    public void raiseAccessLevelIsSaved() throws Exception {
        owner("ada@example.com");
        linked("dev-gate", 16, new JSONObject().put("access_type", 2).put("access_level", 1));
        linked("dev-door", 16, new JSONObject().put("access_type", 2).put("access_level", 1).put("bluetooth_id", "0A0B0C0E"));
        DeviceSettingsActivity screen = settings("dev-gate", 1);

        click(screen, 39);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceConfigAccessLevelActivity.class.getName(), next.getComponent().getClassName());

        DeviceConfigAccessLevelActivity levels = Robolectric.buildActivity(DeviceConfigAccessLevelActivity.class, next).setup().get();
        ListView list = levels.accessLevelList;
        View gate = null;
        View save = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item != null && "0A0B0C0D".equals(item.getContentDescription())) gate = item;
            if (item != null && item.findViewById(R.id.ivIncreaseLevel) == null && item instanceof android.view.ViewGroup
                    && findButton((android.view.ViewGroup) item) != null) save = findButton((android.view.ViewGroup) item);
        }
        assertNotNull("device row", gate);
        gate.findViewById(R.id.ivIncreaseLevel).performClick();
        assertNotNull("save button", save);
        save.performClick();
        until(() -> cloud.state.row("devices", "dev-gate").optInt("access_level") == 2);
        until(levels::isFinishing);
        assertEquals(context.getString(R.string.levels_updated_correctly), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cloud.state.row("devices", "dev-door").optInt("access_level"));
    }

    private static View findButton(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.Button) return child;
            if (child instanceof android.view.ViewGroup) {
                View found = findButton((android.view.ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The superuser tools, as the hub's row opens them for the signed-in user made a superuser. */
    private ZalnovelSuperuserSettingsActivity superuserSettings() {
        User user = User.loadCurrentUser(context);
        user.superuser = true; // the row is shown to superusers only
        user.save(context);
        return Robolectric.buildActivity(ZalnovelSuperuserSettingsActivity.class, hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
    }

    /** Picks the device with this uid in the device picker the intent starts, and returns the picker's result. */
    private Intent pickDevice(Intent pickerIntent, String uid) {
        LocationDeviceListActivity picker = Robolectric.buildActivity(LocationDeviceListActivity.class, pickerIntent).setup().get();
        until(() -> picker.listView.getAdapter() != null);
        int position = -1;
        for (int i = 0; i < picker.devices.size(); i++) {
            if (picker.devices.get(i).uid.equals(uid)) position = i;
        }
        assertTrue("device not listed", position >= 0);
        picker.listView.performItemClick(null, position, 0);
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    // Superuser settings: the RSSI limit buttons change the limit shown and stored in the user's
    // preferences; clearing the phone checks reports OK; the notification test posts a notification.
    @Test
    public void superuserRssiLimitIsStored() throws Exception {
        User user = owner("root@example.com");
        ZalnovelSuperuserSettingsActivity screen = superuserSettings();
        assertEquals("-65", screen.rssiLimitText.getText().toString());

        screen.increaseRssiLimit(screen.rssiLimitText);
        assertEquals("-70", screen.rssiLimitText.getText().toString());
        assertEquals(-70, context.getSharedPreferences(user.uid, android.content.Context.MODE_PRIVATE).getInt("rssi_limit", 0));
        screen.decreaseRssiLimit(screen.rssiLimitText);
        screen.decreaseRssiLimit(screen.rssiLimitText);
        assertEquals("-60", screen.rssiLimitText.getText().toString());

        screen.clearChecks(screen.rssiLimitText);
        assertEquals(context.getString(R.string.ok), ShadowToast.getTextOfLatestToast());

        screen.notificationTest(screen.rssiLimitText);
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(context.getString(R.string.log_beacon_detected_ask),
                String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }

    // BLE orders: the stress test screen picks a device of the location and asks for the test's
    // parameters; the orders themselves go to the device over BLE.
    @Test
    public void bluetoothStressTestPicksDevice() throws Exception {
        owner("tess@example.com");
        linked("dev-plug", 12, null);
        ZalnovelSuperuserSettingsActivity superuser = superuserSettings();
        superuser.multiBtStressTest(superuser.rssiLimitText);
        Intent next = shadowOf(superuser).getNextStartedActivity();
        assertEquals(ZalnovelBluetoothTestActivity.class.getName(), next.getComponent().getClassName());

        ZalnovelBluetoothTestActivity test = Robolectric.buildActivity(ZalnovelBluetoothTestActivity.class, next).setup().get();
        test.selectDevice(test.listView);
        ShadowActivity.IntentForResult picker = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        Intent picked = pickDevice(picker.intent, "dev-plug");
        shadowOf(test).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        test.finish();
    }

    // GPIO writes over BLE: the script screen picks a device of the location and sets the number
    // of repetitions; running it writes to the device over BLE.
    @Test
    public void deviceScriptRunsOnPickedDevice() throws Exception {
        owner("gil@example.com");
        linked("dev-plug", 12, null);
        ZalnovelSuperuserSettingsActivity superuser = superuserSettings();
        superuser.deviceTest(superuser.rssiLimitText);
        Intent next = shadowOf(superuser).getNextStartedActivity();
        assertEquals(ZalnovelDeviceScriptActivity.class.getName(), next.getComponent().getClassName());

        ZalnovelDeviceScriptActivity script = Robolectric.buildActivity(ZalnovelDeviceScriptActivity.class, next).setup().get();
        script.selectDevice(script.progressText);
        ShadowActivity.IntentForResult picker = shadowOf(script).getNextStartedActivityForResult();
        assertEquals(4, picker.requestCode);
        shadowOf(script).receiveResult(picker.intent, Activity.RESULT_OK, pickDevice(picker.intent, "dev-plug"));
        assertEquals("Device dev-plug", ((TextView) script.findViewById(R.id.tvDevice)).getText().toString());

        script.findViewById(R.id.btnIncreaseRepetitions).performClick();
        assertEquals(1001, script.repetitions);
        assertEquals("1001", ((TextView) script.findViewById(R.id.tvRepetitions)).getText().toString());
    }

    // Beacon scan + activity recognition: both garage-door test screens open from the superuser
    // settings and show their detector status row.
    @Test
    public void garageDoorTestsOpen() throws Exception {
        owner("gus@example.com");
        ZalnovelSuperuserSettingsActivity superuser = superuserSettings();
        superuser.garageDoorTest(superuser.rssiLimitText);
        Intent next = shadowOf(superuser).getNextStartedActivity();
        assertEquals(ZalnovelGarageDoorTestActivity.class.getName(), next.getComponent().getClassName());
        ZalnovelGarageDoorTestActivity test = Robolectric.buildActivity(ZalnovelGarageDoorTestActivity.class, next).setup().get();
        assertTrue(test.recyclerView.getAdapter().getItemCount() >= 1);

        superuser.garageDoorTestNew(superuser.rssiLimitText);
        next = shadowOf(superuser).getNextStartedActivity();
        assertEquals(ZalnovelGarageDoorNewTestActivity.class.getName(), next.getComponent().getClassName());
        ZalnovelGarageDoorNewTestActivity newTest = Robolectric.buildActivity(ZalnovelGarageDoorNewTestActivity.class, next).setup().get();
        assertTrue(newTest.recyclerView.getAdapter().getItemCount() >= 1);
    }

    // The superuser settings open the developer screens; the NFC update screen downloads a device's
    // card list from the server (device/nfc/list) and shows when.
    @Test
    public void developerScreensOpenAndNfcListDownloads() throws Exception {
        owner("dora@example.com");
        linked("dev-nfc", 63, null);
        cloud.state.table("cards").put("C1", new JSONObject().put("code", "C1").put("loc_uid", LOC));
        ZalnovelSuperuserSettingsActivity superuser = superuserSettings();
        Class<?>[] expected = {DeviceFinderActivity.class, ZalnovelAdvertisementTestActivity.class, GeofenceListActivity.class,
                JobResetLogsActivity.class, NFCDeviceUpdateActivity.class};
        Runnable[] buttons = {() -> superuser.deviceFinder(null), () -> superuser.advertiser(null), () -> superuser.geofencesList(null),
                () -> superuser.jobResetLog(null), () -> superuser.nfcUpdate(null)};
        Intent nfc = null;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].run();
            Intent next = shadowOf(superuser).getNextStartedActivity();
            assertEquals(expected[i].getName(), next.getComponent().getClassName());
            nfc = next;
        }

        NFCDeviceUpdateActivity update = Robolectric.buildActivity(NFCDeviceUpdateActivity.class, nfc).setup().get();
        until(() -> update.recyclerView.getAdapter() != null);
        assertEquals(1, update.recyclerView.getAdapter().getItemCount());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) update.recyclerView.getAdapter();
        NfcDeviceAdapter.NfcDeviceViewHolder row = (NfcDeviceAdapter.NfcDeviceViewHolder) adapter.createViewHolder(update.recyclerView, 0);
        adapter.bindViewHolder(row, 0);
        row.downloadButton.performClick();
        until(() -> update.lastSync.containsKey("dev-nfc"));
        adapter.bindViewHolder(row, 0);
        assertEquals(update.lastSync.get("dev-nfc"), row.detailsText.getText().toString());
    }

    // Rule of 5.1: an empty name is refused with a message and nothing is sent.
    @Test
    public void emptyNameIsRefused() throws Exception {
        owner("una@example.com");
        linked("dev-plug", 12, null);
        DeviceSettingsActivity screen = settings("dev-plug", 0);

        EditText name = ((DeviceSettingsAdapter.EditTextHolder) row(screen, 0)).editText;
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.name_cannot_be_empty), shadowOf(dialog).getMessage().toString());
        assertEquals("Device dev-plug", cloud.state.row("devices", "dev-plug").optString("desc"));
    }

    // Error paths of 5.10: the server answers 649 for a device without internet (no-connection message, the
    // list is not marked sent) and 203 for a device it no longer has (device-does-not-exist message).
    @Test
    public void nfcSyncErrorsAreReported() throws Exception {
        owner("ivo@example.com");
        linked("dev-off", 63, new JSONObject().put("connection_status", false).put("remote", true));
        DeviceSettingsActivity offline = settings("dev-off", 0);
        click(offline, 43);
        until(() -> context.getString(R.string.error_649_no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!cloud.state.row("devices", "dev-off").optBoolean("synchronized_nfc_cards"));

        linked("dev-gone", 63, new JSONObject().put("connection_status", true).put("remote", true));
        DeviceSettingsActivity gone = settings("dev-gone", 0);
        cloud.state.table("devices").remove("dev-gone");
        click(gone, 43);
        until(() -> context.getString(R.string.error_203_device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    // A settings list opened for a device the app no longer has (unlinked elsewhere, gone at the last sync) closes.
    @Test
    public void settingsOfDeviceNoLongerStoredClose() throws Exception {
        owner("noa@example.com");
        linked("dev-plug", 12, null);
        linked("dev-lamp", 12, new JSONObject().put("bluetooth_id", "0A0B0C0E"));
        DeviceSettingsActivity screen = settings("dev-plug", 0);
        click(screen, 33);
        Intent advanced = startedFor(screen, DeviceSettingsActivity.class, 91);
        cloud.state.table("devices").remove("dev-plug");
        Location location = offMain(() -> LocationManager.getInstance(context).fetchLocationInfo(LOC));
        DatabaseManager.getInstance(context).saveLocation(location, true);
        assertTrue(Device.getDevice(context, "dev-plug") == null);

        // (Android goes from an onCreate that finishes straight to onDestroy.)
        DeviceSettingsActivity gone = Robolectric.buildActivity(DeviceSettingsActivity.class, advanced).create().get();
        assertTrue(gone.isFinishing());
    }

    // Error path of 5.9: saving the levels when the server no longer has a device reports an unknown error.
    @Test
    public void accessLevelSaveErrorIsReported() throws Exception {
        owner("teo@example.com");
        linked("dev-gate", 16, new JSONObject().put("access_type", 2).put("access_level", 0));
        linked("dev-door", 16, new JSONObject().put("access_type", 2).put("access_level", 0).put("bluetooth_id", "0A0B0C0E"));
        DeviceSettingsActivity screen = settings("dev-gate", 1);
        click(screen, 39);
        DeviceConfigAccessLevelActivity levels = Robolectric.buildActivity(DeviceConfigAccessLevelActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = levels.accessLevelList;
        View gate = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item != null && "0A0B0C0D".equals(item.getContentDescription())) gate = item;
        }
        assertNotNull(gate);
        gate.findViewById(R.id.ivIncreaseLevel).performClick();
        cloud.state.table("devices").remove("dev-gate");
        View save = findButton((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        save.performClick();
        until(() -> context.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!levels.isFinishing());
    }

    // Remote access: with a brain in the location the remote switch turns remote access on on the
    // server; without one the server refuses (596) and the screen explains it, the switch back off.
    @Test
    public void remoteAccessNeedsABrain() throws Exception {
        owner("rui@example.com");
        linked("dev-plug", 12, null);
        DeviceSettingsActivity screen = settings("dev-plug", 1);
        SwitchCompat remote = ((DeviceSettingsAdapter.SwitchHolder) row(screen, 24)).switchView;
        assertTrue(!remote.isChecked());
        remote.setPressed(true);
        remote.performClick();
        until(() -> context.getString(R.string.error_596_remote_without_brain).equals(dialogMessage()));
        assertTrue(!cloud.state.row("devices", "dev-plug").optBoolean("remote"));
        assertTrue(!((DeviceSettingsAdapter.SwitchHolder) row(screen, 24)).switchView.isChecked());

        linked("dev-brain", 17, null);
        remote = ((DeviceSettingsAdapter.SwitchHolder) row(screen, 24)).switchView;
        remote.setPressed(true);
        remote.performClick();
        until(() -> "true".equals(cloud.state.row("devices", "dev-plug").optString("remote")));
    }

    /** The message of the dialog shown last, or null. */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    // Access type: the row shows the stored type (exit) and picking entry stores it on the server.
    @Test
    public void accessTypeIsShownAndChanged() throws Exception {
        owner("eli@example.com");
        linked("dev-contact", 55, new JSONObject().put("access_type", 1));
        DeviceSettingsActivity screen = settings("dev-contact", 0);
        DeviceSettingsAdapter.SegmentedHolder type = (DeviceSettingsAdapter.SegmentedHolder) row(screen, 28);
        assertTrue(type.rightButton.isChecked());
        assertTrue(!type.leftButton.isChecked());

        type.leftButton.performClick();
        until(() -> "0".equals(cloud.state.row("devices", "dev-contact").optString("access_type")));
        until(() -> Device.getDevice(context, "dev-contact").accessType == Device.AccessType.ENTRY);
    }

    // Knock timeout of a lock: 1 min 30 s is stored on the server (90 s); a time outside 15-180 s is
    // refused with the invalid-time message.
    @Test
    public void knockTimeoutWithinLimitsIsStored() throws Exception {
        owner("pia@example.com");
        linked("dev-lock", 66, new JSONObject().put("knock_timeout", 120));
        DeviceSettingsActivity screen = settings("dev-lock", 1);

        click(screen, 50);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.pickerMinutes)).setValue(1);
        ((android.widget.NumberPicker) dialog.findViewById(R.id.pickerSeconds)).setValue(30);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "90".equals(cloud.state.row("devices", "dev-lock").optString("knock_timeout")));
        until(() -> Integer.valueOf(90).equals(screen.presenter.device.knockTimeout));

        click(screen, 50);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.pickerMinutes)).setValue(0);
        ((android.widget.NumberPicker) dialog.findViewById(R.id.pickerSeconds)).setValue(10);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> context.getString(R.string.invalid_time_selected).equals(dialogMessage()));
        assertEquals("90", cloud.state.row("devices", "dev-lock").optString("knock_timeout"));
    }
}
