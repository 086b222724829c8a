package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.User;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Devices: link, unlink, operate, refresh, thermostat, and updates (replacing a device, and firmware over BLE, are in BleJobsTest). */
public class DeviceJobsTest extends AppTestBase {

    private static final String LOC = "loc-dev";
    private static final String ROOM = "room-hall";

    /**
     * AndroidX keeps one LocalBroadcastManager per process, bound to the first test's application: bind it to this
     * one's, and so the app's BroadcastHelper over it (a late thread of the last test may have made one again).
     */
    @org.junit.Before
    public void freshLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field helper = broadcast.BroadcastHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** A signed-in owner of LOC, which has one room (ROOM). */
    private User owner(String email) throws Exception {
        User user = signIn(email);
        cloud.state.table("rooms").put(ROOM, new JSONObject().put("uid", ROOM).put("loc_uid", LOC).put("name", "Hall"));
        currentLocation(user, LOC, 0);
        return user;
    }

    /** A device linked in ROOM on the stand-in, fetched by the app (device/info) and stored as the app stores it. */
    private Device linked(String uid, int type, String bluetoothId) throws Exception {
        return linked(new JSONObject().put("uid", uid).put("type", type).put("room_uid", ROOM)
                .put("bluetooth_id", bluetoothId).put("desc", "Device " + uid).put("status", 0));
    }

    private Device linked(JSONObject row) throws Exception {
        String uid = row.getString("uid");
        row.put("loc_uid", LOC);
        cloud.state.table("devices").put(uid, row);
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid));
        device.cache(context);
        until(() -> Device.getDevice(context, uid) != null);
        return device;
    }

    /** The first visible view with this id and a click listener in the rows the list's own adapter binds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static android.view.View boundView(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            android.view.View view = holder.itemView.findViewById(id);
            if (view != null && view.hasOnClickListeners() && view.getVisibility() == android.view.View.VISIBLE) return view;
        }
        throw new AssertionError("no bound view " + id);
    }

    /** The phone is online (Robolectric's default network has no internet capability). */
    private void online() {
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** A connected hub (active brain) in the location: remote devices then act through the cloud. */
    private void connectedBrain() throws Exception {
        online();
        cloud.state.table("rooms").put("room-tech", new JSONObject().put("uid", "room-tech").put("loc_uid", LOC).put("name", "Tech"));
        linked(new JSONObject().put("uid", "B-1").put("type", 17).put("room_uid", "room-tech")
                .put("bluetooth_id", "1A2B3CB1").put("desc", "Hub").put("status", 1).put("connection_status", true));
    }

    /** ROOM's device list (as the home's room button opens it), once its cards are there; the card at the index is clicked. */
    private LocationKitDevicesActivity roomList(java.util.function.ToIntFunction<app.location.DeviceStateMap> card) throws Exception {
        Room room = Room.fromJsonArray(new org.json.JSONArray().put(cloud.state.row("rooms", ROOM))).get(0);
        LocationKitDevicesActivity list = Robolectric.buildActivity(LocationKitDevicesActivity.class, new Intent(context,
                LocationKitDevicesActivity.class).putExtra("room", room).putExtra("permission_type", "OWNER")).setup().get();
        int[] index = new int[1];
        until(() -> list.expandableList.getExpandableListAdapter() != null
                && (index[0] = card.applyAsInt((app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter())) >= 0);
        ((android.view.ViewGroup) list.expandableList.getExpandableListAdapter().getGroupView(index[0], true, null, list.expandableList))
                .getChildAt(0).performClick();
        return list;
    }

    /** The open scan for a new device, as ROOM's device list starts it from its "add device" card, with the phone's Bluetooth on and the app allowed to scan. */
    private com.sylemex.zalnovel.devices.ScanDeviceActivity openScan() throws Exception {
        return openScan(shadowOf(roomList(cards -> cards.getGroupCount() - 1)).getNextStartedActivity());
    }

    private com.sylemex.zalnovel.devices.ScanDeviceActivity openScan(Intent intent) {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        return Robolectric.buildActivity(com.sylemex.zalnovel.devices.ScanDeviceActivity.class, intent).setup().get();
    }

    /** Device screens this test opened: each refreshes itself from the cloud on a thread of its own. */
    private final java.util.List<DeviceInfoActivity> deviceScreens = new java.util.ArrayList<>();

    /** The device's screen, as its card in ROOM's device list opens it. */
    private DeviceInfoActivity openDevice(String uid) throws Exception {
        LocationKitDevicesActivity list = roomList(cards -> {
            for (int i = 0; i < cards.groups.size(); i++) {
                if (cards.groups.get(i).parent != null && uid.equals(cards.groups.get(i).parent.uid)) return i;
            }
            return -1;
        });
        return openDevice(shadowOf(list).getNextStartedActivityForResult().intent);
    }

    private DeviceInfoActivity openDevice(Intent intent) {
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        deviceScreens.add(screen);
        return screen;
    }

    /**
     * The device screens' own refresh (device/info) ends before this test's cloud and application go away, and so
     * do the binds to the Bluetooth service the screens and managers start on threads of their own: a bind still
     * waiting for its answer on the main looper would keep the process-wide BluetoothManager lock from the next test.
     */
    @org.junit.After
    public void backgroundWorkEnded() {
        for (DeviceInfoActivity screen : deviceScreens) {
            until(() -> screen.presenter.device == null || screen.presenter.device.checkedDatetime != null);
        }
        until(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals("app.requests.BluetoothSingleton")
                            && frame.getMethodName().equals("getInstance")) return false;
                }
            }
            return true;
        });
    }

    /** The holder of the first row of this view type, bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecyclerView.ViewHolder holderOfType(RecyclerView list, int viewType) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != viewType) continue;
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = adapter.createViewHolder(list, viewType);
                adapter.bindViewHolder(holder, i);
            }
            return holder;
        }
        throw new AssertionError("no row of type " + viewType);
    }

    /** The action button of the snackbar shown under root, or null. */
    private static android.widget.Button snackbarAction(android.view.View root) {
        if (root instanceof com.google.android.material.snackbar.SnackbarContentLayout) {
            return ((com.google.android.material.snackbar.SnackbarContentLayout) root).getActionView();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Button found = snackbarAction(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Presses the positive button of the newest dialog (AppCompat's or the platform's). */
    private static void confirmLatest() {
        Dialog dialog = latestDialog();
        android.widget.Button ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message the newest dialog shows, or null while there is none. */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    // The delete button of a device's settings, confirmed, unlinks it on the cloud and drops the stored row.
    @Test
    public void deleteFromSettingsUnlinksDevice() throws Exception {
        owner("unlink@example.com");
        linked("D-UNL", 2, "1A2B3C01");
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(context, DeviceSettingsActivity.class).putExtra("uid", "D-UNL")).setup().get();
        boundView(settings.findViewById(R.id.recyclerView), R.id.btnRemove).performClick();
        confirmLatest();
        until(settings::isFinishing);   // closes with result 91: the device screen behind closes too
        assertEquals(91, shadowOf(settings).getResultCode());
        assertNull(cloud.state.row("devices", "D-UNL"));
        assertNull(Device.getDevice(context, "D-UNL"));
    }

    // The first action button of a switch's screen switches it on; with a connected hub the order goes through the cloud (device/action).
    @Test
    public void actionButtonOfDeviceScreenSwitchesOnThroughCloud() throws Exception {
        owner("operate@example.com");
        connectedBrain();
        linked(new JSONObject().put("uid", "D-SW").put("type", 2).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3C02").put("desc", "Lamp").put("status", 0));
        DeviceInfoActivity screen = openDevice("D-SW");
        boundView(screen.recyclerView, R.id.button).performClick();
        until(() -> cloud.state.row("devices", "D-SW").optInt("status") == 1
                && !cloud.state.rows("logs", "uid", "D-SW").isEmpty());
        assertEquals(1, cloud.state.rows("logs", "uid", "D-SW").get(0).getInt("status"));
        until(() -> context.getString(R.string.executed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    // A roller's card in its room's list raises it from the card's first button, through the cloud.
    @Test
    public void rollerCardInRoomListRaisesItThroughCloud() throws Exception {
        owner("roller@example.com");
        connectedBrain();
        linked(new JSONObject().put("uid", "D-ROL").put("type", 15).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3C03").put("desc", "Blind").put("status", 0));
        // a second device of no kit gets a card of its own
        linked("D-ROM", 15, "1A2B3C04");
        JSONObject roomJson = cloud.state.row("rooms", ROOM);
        Room room = Room.fromJsonArray(new org.json.JSONArray().put(roomJson)).get(0);
        Intent intent = new Intent(context, LocationKitDevicesActivity.class).putExtra("room", room)
                .putExtra("permission_type", "OWNER");
        LocationKitDevicesActivity list = Robolectric.buildActivity(LocationKitDevicesActivity.class, intent).setup().get();
        until(() -> list.expandableList.getExpandableListAdapter() != null);
        assertTrue(((app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter()).groups.stream()
                .anyMatch(group -> group.parent != null && "D-ROM".equals(group.parent.uid)));
        android.view.View card = list.expandableList.getExpandableListAdapter().getGroupView(0, true, null, list.expandableList);
        card.findViewById(R.id.btnOne).findViewById(R.id.button).performClick();
        until(() -> cloud.state.row("devices", "D-ROL").optInt("status") == 1);
        // the card's first button leaves its progress state once the order is confirmed
        app.location.DeviceStateMap adapter = (app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter();
        until(() -> !adapter.deviceStates.get("D-ROL").firstButtonReady);
    }

    // Pulling to refresh a device's screen fetches it again (device/info): the new name shows and is stored,
    // with the location's timed triggers acting on it (trigger/list).
    @Test
    public void refreshDeviceScreenShowsCloudChanges() throws Exception {
        owner("refresh@example.com");
        linked("D-REF", 12, "1A2B3C04");
        DeviceInfoActivity screen = openDevice("D-REF");
        cloud.state.row("devices", "D-REF").put("desc", "Heater plug").put("status", 1);
        // the location's timed triggers: one acts on this plug, one on another device
        cloud.state.table("triggers").put("T-ON", new JSONObject().put("uid", "T-ON").put("loc_uid", LOC).put("name", "Morning")
                .put("time_event", new JSONObject().put("monday", true)).put("action", new JSONObject().put("uid", "D-REF").put("status", 1)));
        cloud.state.table("triggers").put("T-OTHER", new JSONObject().put("uid", "T-OTHER").put("loc_uid", LOC).put("name", "Night")
                .put("time_event", new JSONObject().put("sunday", true)).put("action", new JSONObject().put("uid", "D-X").put("status", 0)));
        screen.onRefresh();
        until(() -> "Heater plug".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        until(() -> Device.getDevice(context, "D-REF").status == 1);
        assertEquals("Heater plug", Device.getDevice(context, "D-REF").desc);
        com.sylemex.sentiolibrary.models.Trigger[] triggers = screen.presenter.device.triggers;
        assertEquals(1, triggers.length);
        assertEquals("T-ON", triggers[0].uid);
    }

    // A thermostat's screen (no climate yet) opens its program from the menu; the program screen loads the
    // week (thermostat/programming/info) and switches it to automatic mode (device/nostatus/action); back on the device
    // screen, automatic mode is on and the thermostat is sent its program.
    @Test
    public void thermostatProgramSwitchesToAutomatic() throws Exception {
        programThermostat(7.5);
    }

    // With no anti-frost temperature set (the settings card shows it disabled), the program is still sent.
    @Test
    public void thermostatWithoutFreezeTemperatureIsSentItsProgram() throws Exception {
        programThermostat(null);
    }

    private void programThermostat(Double freeze) throws Exception {
        owner("thermo@example.com");
        connectedBrain();
        org.json.JSONArray week = new org.json.JSONArray();
        for (int day = 0; day < 7; day++) {
            week.put(new JSONObject().put("day", day).put("events", new org.json.JSONArray()
                    .put(new JSONObject().put("type", 1).put("time", "07:30:00"))
                    .put(new JSONObject().put("type", 2).put("time", "22:00:00"))));
        }
        linked(new JSONObject().put("uid", "D-TH").put("type", 11).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3C05").put("desc", "Thermostat").put("status", 0)
                .put("thermostat_automatic", false).put("temperature_freeze", freeze).put("programming", new JSONObject().put("scheduling", week)));
        DeviceInfoActivity info = openDevice("D-TH");
        shadowOf(info).clickMenuItem(R.id.action_program);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(94, started.requestCode);
        Intent intent = started.intent;
        com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity screen =
                Robolectric.buildActivity(com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity.class, intent).setup().get();
        RecyclerView days = screen.findViewById(R.id.recyclerView);
        until(() -> days.getAdapter() != null);
        assertEquals(14, ((app.ui.ProgramAdapter) days.getAdapter()).program.countEvents());
        holderOfType(days, 1);   // the row of weekdays the user picks a day from

        shadowOf(screen).clickMenuItem(R.id.action_schedule_enable);
        until(screen::isFinishing);
        assertEquals("2", cloud.state.row("devices", "D-TH").optString("thermostat_mode"));
        assertTrue(Device.getDevice(context, "D-TH").thermostatAutomatic);

        shadowOf(info).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        assertTrue(info.presenter.device.thermostatAutomatic);
        // the thermostat (out of reach here) is sent its program over Bluetooth
        until(() -> info.loadingDialog != null && info.loadingDialog.isDialogShowing());
        until(() -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            return context.getString(R.string.failed_to_connect).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        });
    }

    // A thermostat with no program yet (the cloud answers no week) opens its program screen on an
    // empty week instead of a spinner that never ends.
    @Test
    public void thermostatWithoutProgramShowsEmptyWeek() throws Exception {
        owner("newthermo@example.com");
        linked(new JSONObject().put("uid", "D-TH2").put("type", 11).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3C06").put("desc", "Thermostat").put("status", 0).put("thermostat_automatic", false));
        DeviceInfoActivity info = openDevice("D-TH2");
        shadowOf(info).clickMenuItem(R.id.action_program);
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity screen =
                Robolectric.buildActivity(com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity.class, intent).setup().get();
        RecyclerView days = screen.findViewById(R.id.recyclerView);
        until(() -> days.getAdapter() != null);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(7, ((app.ui.ProgramAdapter) days.getAdapter()).program.countEvents());
    }

    // A hub's pending firmware is installed through the cloud: the screen's update alert opens the update,
    // the confirmed order reaches the cloud (device/update/firmware) and the hub's reported end shows as success.
    @Test
    public void hubFirmwareUpdatesThroughCloud() throws Exception {
        owner("firmware@example.com");
        online();
        cloud.state.table("firmwares").put("F-11", new JSONObject().put("type", 17).put("version", "1.1")
                .put("release_date", "2026-11-01 10:00:00").put("changelog", new JSONObject().put("message", "Faster pairing")));
        linked(new JSONObject().put("uid", "B-UP").put("type", 17).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3CB2").put("desc", "Hub").put("status", 1).put("connection_status", true)
                .put("version", "1.0").put("update_version", "1.1"));
        DeviceInfoActivity screen = openDevice("B-UP");
        until(() -> screen.presenter.device.checkedDatetime != null);   // the screen's own refresh is done
        ((app.callbacks.DeviceDetailAdapter.AlertHolder) holderOfType(screen.recyclerView, 30)).alertView.buttonView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(20002, started.requestCode);

        com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA ota = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.class, started.intent).setup().get();
        until(() -> ota.state == com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.WAITING_FOR_USER_CONFIRMATION);
        until(() -> "Faster pairing".equals(((android.widget.TextView) ota.findViewById(R.id.tvChangelog)).getText().toString()));
        assertEquals("1.1", ((android.widget.TextView) ota.findViewById(R.id.tvVersion)).getText().toString());
        ota.findViewById(R.id.btnSave).performClick();
        confirmLatest();
        until(() -> !cloud.state.rows("logs", "uid", "B-UP").isEmpty());
        assertEquals("1.1", cloud.state.row("devices", "B-UP").getString("update_version"));

        // the hub reports the update installed (update_status 5, as the update screen reads it)
        cloud.state.row("devices", "B-UP").put("version", "1.1").put("update_status", 5);
        until(() -> ota.state == com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.END_REMOTE_SUCCESSFULLY);
        until(() -> context.getString(R.string.device_firmware_update_device_updated_successfully).equals(latestMessage()));
    }

    // A user whose app version the cloud marked deprecated is asked to update; "update" opens the store page.
    @Test
    public void deprecatedAppAsksToUpdateFromStore() throws Exception {
        owner("old@example.com");
        Intent intent = new Intent(context, com.sylemex.zalnovel.location.LocationMainActivity.class).putExtra("deprecated", true);
        com.sylemex.zalnovel.location.LocationMainActivity home =
                Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.invalid_api_version_msg), latestMessage());
        while (shadowOf(home).getNextStartedActivity() != null) { }
        confirmLatest();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
        long end = System.currentTimeMillis() + 5000;   // the home's own background refresh ends before teardown
        until(() -> System.currentTimeMillis() > end);
    }

    // A device the cloud reports already linked (525) is not offered for linking; the scan says so.
    @Test
    public void scannedDeviceAlreadyLinkedIsRefused() throws Exception {
        owner("taken@example.com");
        cloud.state.table("factory").put("D-TAKEN", new JSONObject().put("uid", "D-TAKEN").put("type", 2).put("bluetooth_id", "1A2B3C0C"));
        linked("D-TAKEN", 2, "1A2B3C0C");
        com.sylemex.zalnovel.devices.ScanDeviceActivity scan = openScan();
        broadcast.BroadcastHelper.getInstance(context).sendBroadcast(new Intent("ZalnovelBluetoothScan.Update")
                .putExtra("result", 2).putExtra("bluetooth_id", "1a2b3c0c").putExtra("data", "0011223344556677"));
        String expected = context.getString(R.string.device_is_already_added_in_other_location) + " ID: 1A2B3C0C";
        until(() -> expected.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        while (true) {
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (next == null) break;
            assertTrue(next.getComponent() == null
                    || !next.getComponent().getClassName().equals(com.sylemex.zalnovel.devices.DeviceLinkActivity.class.getName()));
        }
    }

    // Opening a barrier the cloud already counts the user inside of is refused (582), with its message.
    @Test
    public void barrierEntryRefusedWhenAlreadyInside() throws Exception {
        User user = owner("barrier@example.com");
        online();
        linked(new JSONObject().put("uid", "D-BAR").put("type", 55).put("room_uid", ROOM)
                .put("bluetooth_id", "1A2B3C0D").put("desc", "Car park").put("status", 0)
                .put("is_barrier", true).put("access_type", 0));
        cloud.state.row("members", LOC + "/" + user.uid).put("inside_barriers", true);
        DeviceInfoActivity screen = openDevice("D-BAR");
        boundView(screen.recyclerView, R.id.button).performClick();
        String expected = context.getString(R.string.error_582_already_inside_barriers, "Car park");
        until(() -> expected.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloud.state.row("devices", "D-BAR").getInt("status"));
        assertTrue(cloud.state.rows("logs", "uid", "D-BAR").isEmpty());
    }

    // A device the cloud no longer has (203, removed from another phone) is still dropped from this phone.
    @Test
    public void deleteOfDeviceGoneFromCloudDropsItHere() throws Exception {
        owner("gone@example.com");
        linked("D-GONE", 2, "1A2B3C0E");
        cloud.state.table("devices").remove("D-GONE");
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(context, DeviceSettingsActivity.class).putExtra("uid", "D-GONE")).setup().get();
        boundView(settings.findViewById(R.id.recyclerView), R.id.btnRemove).performClick();
        confirmLatest();
        until(settings::isFinishing);
        assertEquals(91, shadowOf(settings).getResultCode());
        assertNull(Device.getDevice(context, "D-GONE"));
    }

    // When the cloud offers no such firmware for the hub (203), the update screen says the update failed.
    @Test
    public void hubFirmwareUpdateWithoutFirmwareReportsError() throws Exception {
        owner("nofw@example.com");
        online();
        linked(new JSONObject().put("uid", "B-NOFW").put("type", 17).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3CB3").put("desc", "Hub").put("status", 1).put("connection_status", true)
                .put("version", "1.0").put("update_version", "1.2"));
        DeviceInfoActivity screen = openDevice("B-NOFW");
        until(() -> screen.presenter.device.checkedDatetime != null);
        ((app.callbacks.DeviceDetailAdapter.AlertHolder) holderOfType(screen.recyclerView, 30)).alertView.buttonView.performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA ota = Robolectric.buildActivity(
                com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.class, started).setup().get();
        until(() -> context.getString(R.string.device_firmware_update_error_updating_device).equals(latestMessage()));
        assertEquals(com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.END_ERROR, ota.state);
        assertEquals("1.2", cloud.state.row("devices", "B-NOFW").getString("update_version"));
        assertTrue(cloud.state.rows("logs", "uid", "B-NOFW").isEmpty());
    }

    // The "new version" push shows a snackbar on any screen; its "update" opens the store page.
    @Test
    public void newVersionPushOffersStoreUpdate() throws Exception {
        owner("push@example.com");
        linked("D-PUSH", 2, "1A2B3C0F");
        DeviceInfoActivity screen = openDevice("D-PUSH");
        com.sylemex.sentiolibrary.models.PushNotification push = new com.sylemex.sentiolibrary.models.PushNotification();
        push.category = com.sylemex.sentiolibrary.models.PushNotification.Category.NEW_VERSION;
        push.alert = "A new version of the app is available";
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("FCMService.Notification").putExtra("notification", push));
        android.widget.Button[] update = new android.widget.Button[1];
        until(() -> (update[0] = snackbarAction(screen.getWindow().getDecorView())) != null);
        assertEquals(context.getString(R.string.update), update[0].getText().toString());
        update[0].performClick();
        Intent store = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
    }
}
