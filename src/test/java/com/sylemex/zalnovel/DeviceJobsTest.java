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

/** Jobs 4.1-4.7 (devices: link, replace, unlink, operate, refresh, thermostat) and 16.1-16.3 (updates). */
public class DeviceJobsTest extends AppTestBase {

    private static final String LOC = "loc-dev";

    @org.junit.Before
    public void showLog() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }
    private static final String ROOM = "room-hall";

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

    /** The view with this id in the first row of the list that the list's own adapter binds with a click listener. */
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

    private DeviceInfoActivity openDevice(String uid) {
        Intent intent = new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, uid));
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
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

    // Job 4.3: the delete button of a device's settings, confirmed, unlinks it on the cloud and drops the stored row.
    @Test
    public void deleteFromSettingsUnlinksDevice() throws Exception {
        owner("unlink@example.com");
        linked("D-UNL", 2, "1A2B3C01");
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(context, DeviceSettingsActivity.class).putExtra("uid", "D-UNL")).setup().get();
        boundView(settings.findViewById(R.id.recyclerView), R.id.btnRemove).performClick();
        confirmLatest();
        until(() -> cloud.state.row("devices", "D-UNL") == null && Device.getDevice(context, "D-UNL") == null);
        assertNull(Device.getDevice(context, "D-UNL"));
    }

    // Job 4.4: the first action button of a switch's screen switches it on; with a connected hub the order goes through the cloud (device/action).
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

    // Job 4.5: a roller's card in its room's list raises it from the card's first button, through the cloud.
    @Test
    public void rollerCardInRoomListRaisesItThroughCloud() throws Exception {
        owner("roller@example.com");
        connectedBrain();
        linked(new JSONObject().put("uid", "D-ROL").put("type", 15).put("room_uid", ROOM).put("remote", true)
                .put("bluetooth_id", "1A2B3C03").put("desc", "Blind").put("status", 0));
        JSONObject roomJson = cloud.state.row("rooms", ROOM);
        Room room = Room.fromJsonArray(new org.json.JSONArray().put(roomJson)).get(0);
        Intent intent = new Intent(context, LocationKitDevicesActivity.class).putExtra("room", room)
                .putExtra("permission_type", "OWNER");
        LocationKitDevicesActivity list = Robolectric.buildActivity(LocationKitDevicesActivity.class, intent).setup().get();
        until(() -> list.expandableList.getExpandableListAdapter() != null);
        android.view.View card = list.expandableList.getExpandableListAdapter().getGroupView(0, true, null, list.expandableList);
        card.findViewById(R.id.btnOne).findViewById(R.id.button).performClick();
        until(() -> cloud.state.row("devices", "D-ROL").optInt("status") == 1);
        // the card's first button leaves its progress state once the order is confirmed
        app.location.DeviceStateMap adapter = (app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter();
        until(() -> !adapter.deviceStates.get("D-ROL").firstButtonReady);
    }

    // Job 4.6: pulling to refresh a device's screen fetches it again (device/info): the new name shows and is stored.
    @Test
    public void refreshDeviceScreenShowsCloudChanges() throws Exception {
        owner("refresh@example.com");
        linked("D-REF", 12, "1A2B3C04");
        DeviceInfoActivity screen = openDevice("D-REF");
        cloud.state.row("devices", "D-REF").put("desc", "Heater plug").put("status", 1);
        screen.onRefresh();
        until(() -> "Heater plug".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        until(() -> Device.getDevice(context, "D-REF").status == 1);
        assertEquals("Heater plug", Device.getDevice(context, "D-REF").desc);
    }

    // Job 4.7: the thermostat's program screen loads its week (thermostat/programming/info) and switches it to automatic mode (device/nostatus/action).
    @Test
    public void thermostatProgramSwitchesToAutomatic() throws Exception {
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
                .put("thermostat_automatic", false).put("programming", new JSONObject().put("scheduling", week)));
        Intent intent = new Intent(context, com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity.class)
                .putExtra("uid", "D-TH").putExtra("type", Device.DeviceType.THERMOSTAT);
        com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity screen =
                Robolectric.buildActivity(com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity.class, intent).setup().get();
        RecyclerView days = screen.findViewById(R.id.recyclerView);
        until(() -> days.getAdapter() != null);
        assertEquals(14, ((app.ui.ProgramAdapter) days.getAdapter()).program.countEvents());

        shadowOf(screen).clickMenuItem(R.id.action_schedule_enable);
        until(screen::isFinishing);
        assertEquals("2", cloud.state.row("devices", "D-TH").optString("thermostat_mode"));
        assertTrue(Device.getDevice(context, "D-TH").thermostatAutomatic);
    }

    // Job 16.2: a hub's pending firmware is installed through the cloud: the screen's update alert opens the update,
    // the confirmed order reaches the cloud (device/update/firmware) and the hub's reported end shows as success.
    @Test
    public void hubFirmwareUpdatesThroughCloud() throws Exception {
        owner("firmware@example.com");
        online();
        cloud.state.table("firmwares").put("F-11", new JSONObject().put("type", 17).put("version", "1.1")
                .put("release_date", "2026-11-01").put("changelog", "Faster pairing"));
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
        ota.findViewById(R.id.btnSave).performClick();
        confirmLatest();
        until(() -> !cloud.state.rows("logs", "uid", "B-UP").isEmpty());
        assertEquals("1.1", cloud.state.row("devices", "B-UP").getString("update_version"));

        // the hub reports the update installed (update_status 5, as the update screen reads it)
        cloud.state.row("devices", "B-UP").put("version", "1.1").put("update_status", 5);
        until(() -> ota.state == com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA.OtaState.END_REMOTE_SUCCESSFULLY);
        until(() -> context.getString(R.string.device_firmware_update_device_updated_successfully).equals(latestMessage()));
    }

    // Job 16.3: a user whose app version the cloud marked deprecated is asked to update; "update" opens the store page.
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
}
