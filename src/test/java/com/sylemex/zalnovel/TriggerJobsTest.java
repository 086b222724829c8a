/*
 * Exercises trigger creation and editing, statistics, and the user and device logs by driving the
 * real screens under Robolectric against the cloud state in AppTestBase's cloud object. The
 * helpers chain screens the way the system does: next builds the screen the previous one started
 * for a result, the test works that screen, and back parcels its result and hands it to the
 * starter. A trigger's event and action therefore flow back from the type, device, option,
 * schedule, localization and user screens into TriggerCreationActivity, and save submits it and
 * returns the row the cloud stored, which the tests check field by field. Log and statistics tests
 * seed cloud tables, open the screen from the hub or a device's screen, and bind adapter rows
 * directly to read what they show.
 */
package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.location.ZalnovelConsumptionStatisticsActivity;
import com.sylemex.zalnovel.location.ZalnovelStatisticsActivity;
import app.callbacks.DeviceLogsAdapter;
import com.sylemex.zalnovel.triggers.LocationTriggerListActivity;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;
import account.UserLogAdapter;
import app.location.StatisticAdapter;
import app.triggers.TriggerListAdapter;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.zalnovel.triggers.UserSelectionActivity;
import com.sylemex.zalnovel.triggers.TriggerEventTypeActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerDevicesActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerOptionsActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Triggers, and statistics and logs. */
public class TriggerJobsTest extends AppTestBase {

    /**
     * LOC is the location every owner test makes current, and the device, trigger and log rows
     * seeded below all point at it.
     */
    private static final String LOC = "loc-t";
    private static final String ROOM = "room-t";

    /** A signed-in owner of LOC, which has one room (ROOM). */
    private User owner(String email) throws Exception {
        User user = signIn(email);
        // The room row is written before the location is made current, so it is already there when
        // the location is set up.
        cloud.state.table("rooms").put(ROOM, new JSONObject().put("uid", ROOM).put("loc_uid", LOC).put("name", "Hall"));
        currentLocation(user, LOC, 0);
        return user;
    }

    /** A device linked in ROOM on the stand-in, fetched by the app (device/info) and stored. */
    private Device linked(String uid, int type) throws Exception {
        // Devices linked without a status get status 0.
        return linked(uid, type, 0);
    }

    private Device linked(String uid, int type, int status) throws Exception {
        // bluetooth_id ends with the uid's length, so "plug-1" gets AABBCC00006; two uids of equal
        // length share an id.
        cloud.state.table("devices").put(uid, new JSONObject().put("uid", uid).put("type", type).put("loc_uid", LOC)
                .put("room_uid", ROOM).put("bluetooth_id", "AABBCC0000" + uid.length()).put("desc", "Device " + uid)
                .put("status", status));
        // The device is fetched through DeviceManager and cached, then the wait lasts until the
        // local lookup Device.getDevice returns it, which deviceLogs relies on.
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid));
        device.cache(context);
        until(() -> Device.getDevice(context, uid) != null);
        return device;
    }

    /** Starts, as the system would, the screen the given one started last (it must be of this type). */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the request on the queue so back can later take the same intent off it for
        // receiveResult; the class check fails early if another screen was started.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it, through a parcel as the system does. */
    private void back(Activity caller, Activity done) {
        // Only a finishing screen has its final result, so a screen that did not close fails here.
        assertTrue(done.isFinishing());
        Intent result = shadowOf(done).getResultIntent();
        if (result != null) {
            // Writing the result into a Parcel and reading it back sends every extra through its
            // Parcelable code, as a real handoff would; the parcel is rewound before reading and
            // recycled afterwards.
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            // The extras class loader lets app classes such as Trigger be rebuilt when the
            // receiver reads them.
            result.setExtrasClassLoader(getClass().getClassLoader());
            parcel.recycle();
        }
        // getNextStartedActivityForResult takes off the request that next only peeked at;
        // receiveResult matches it to its request code and delivers the result code and the
        // parcelled intent, or null if none was set.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), result);
    }

    /** Clicks the option with this text in the trigger options screen. */
    private void pickOption(ZalnovelTriggerOptionsActivity options, String text) {
        ListView list = options.findViewById(R.id.listView);
        // getPosition gives the adapter index and the header row adds one, so the first option is
        // row 1; an option not in the adapter gives -1 + 1 = 0, the header. The same number is
        // passed as the item id.
        int position = options.adapter.getPosition(text) + 1; // after the header row
        list.performItemClick(null, position, position);
    }

    /** Clicks the row of this device in the trigger devices screen. */
    private void pickDevice(ZalnovelTriggerDevicesActivity devices, String uid) {
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        ZalnovelTriggerDevicesActivity.DeviceAdapter adapter = (ZalnovelTriggerDevicesActivity.DeviceAdapter) list.getAdapter();
        // The loop looks for the uid in the adapter's device list, then creates and binds a holder
        // for that row alone; clicking its itemLayout does what a tap on the row would.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.devices.get(i).uid.equals(uid)) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                ((ZalnovelTriggerDevicesActivity.DeviceRowHolder) holder).itemLayout.performClick();
                return;
            }
        }
        // A uid that is not listed fails the test.
        throw new AssertionError("device " + uid + " not listed");
    }

    /** From the creation screen: B is a device, this device, with this option. */
    private void chooseDeviceAction(TriggerCreationActivity creation, String uid, String option) {
        // For the action the button leads straight to the device list with no type screen; results
        // return in reverse order, options to devices, then devices to creation.
        creation.triggerDevice2Button.performClick();
        ZalnovelTriggerDevicesActivity devices = next(creation, ZalnovelTriggerDevicesActivity.class);
        pickDevice(devices, uid);
        ZalnovelTriggerOptionsActivity options = next(devices, ZalnovelTriggerOptionsActivity.class);
        pickOption(options, option);
        back(devices, options);
        back(creation, devices);
    }

    /** From the creation screen: A is a device, this device, with this option. */
    private void chooseDeviceEvent(TriggerCreationActivity creation, String uid, String option) {
        // For the event the type screen comes first and its device choice opens the device list;
        // the three back calls unwind options, devices and types in that order.
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaDevice).performClick();
        ZalnovelTriggerDevicesActivity devices = next(types, ZalnovelTriggerDevicesActivity.class);
        pickDevice(devices, uid);
        ZalnovelTriggerOptionsActivity options = next(devices, ZalnovelTriggerOptionsActivity.class);
        pickOption(options, option);
        back(devices, options);
        back(types, devices);
        back(creation, types);
    }

    /** Names the trigger, saves it and waits for the screen to close; returns the stand-in's row. */
    private JSONObject save(TriggerCreationActivity creation, String name) {
        // The screen closes only after the save has finished; RESULT_OK shows it succeeded.
        creation.nameEdit.setText(name);
        creation.createTriggerButton.performClick();
        until(creation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creation).getResultCode());
        // The stored row is looked up by name, so names must be unique within a test.
        return cloud.state.rows("triggers", "name", name).get(0);
    }

    /** A trigger row of the stand-in as the app's Trigger.toJsonObject writes it. */
    private JSONObject trigger(String uid, String locUid, String name, boolean enabled) throws Exception {
        // The time event runs on Mondays at 08:00 with period_type 0, and the action has type 2
        // and status 1.
        JSONObject trigger = new JSONObject()
                .put("uid", uid).put("loc_uid", locUid).put("name", name).put("enabled", enabled)
                .put("time_event", new JSONObject().put("period_type", 0).put("monday", true).put("begin", "08:00"))
                .put("action", new JSONObject().put("type", 2).put("status", 1));
        // The row is stored under its uid, so a second call with the same uid replaces it.
        cloud.state.table("triggers").put(uid, trigger);
        return trigger;
    }

    /** The trigger list screen once its first load is shown. */
    private LocationTriggerListActivity triggerList() {
        LocationTriggerListActivity screen = Robolectric.buildActivity(LocationTriggerListActivity.class, hubRow(R.id.rowMainSettingsTriggers)).setup().get();
        until(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    /** The new-trigger screen, as the trigger list's create button (its last row) opens it. */
    private TriggerCreationActivity newTrigger() {
        LocationTriggerListActivity list = triggerList();
        RecyclerView.Adapter<?> rows = list.recyclerView.getAdapter();
        // The last row must be of view type 0, the create button; a holder of that type is created
        // without binding and its first child is clicked.
        assertEquals(0, rows.getItemViewType(rows.getItemCount() - 1));
        ((android.view.ViewGroup) rows.createViewHolder(list.recyclerView, 0).itemView).getChildAt(0).performClick();
        return next(list, TriggerCreationActivity.class);
    }

    /** Clicks the row at this position of the trigger list: the trigger's screen opens. */
    private TriggerCreationActivity openRow(LocationTriggerListActivity list, int position) {
        // The holder is created for the row's own view type and bound at that position, and its
        // rlTrigger area is clicked to open the trigger for editing.
        RecyclerView.ViewHolder holder = list.recyclerView.getAdapter().createViewHolder(list.recyclerView,
                list.recyclerView.getAdapter().getItemViewType(position));
        list.recyclerView.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.rlTrigger).performClick();
        return next(list, TriggerCreationActivity.class);
    }

    /** The device's log screen, as the device screen's log row (view type 7; 8 for the video log) opens it. */
    private ZalnovelDeviceLogsActivity deviceLogs(String uid, int rowType) {
        com.sylemex.zalnovel.devices.DeviceInfoActivity info = Robolectric.buildActivity(com.sylemex.zalnovel.devices.DeviceInfoActivity.class,
                new Intent(context, com.sylemex.zalnovel.devices.DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, uid))).setup().get();
        RecyclerView.Adapter rows = info.recyclerView.getAdapter();
        // Rows are scanned from the top until one has the requested view type; its holder is bound
        // at that position and clicked, and getNextStartedActivity then takes the started log
        // screen off the queue.
        int position = 0;
        while (rows.getItemViewType(position) != rowType) position++;
        RecyclerView.ViewHolder row = rows.createViewHolder(info.recyclerView, rowType);
        rows.bindViewHolder(row, position);
        row.itemView.performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(ZalnovelDeviceLogsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZalnovelDeviceLogsActivity.class, intent).setup().get();
    }

    /** UTC time this many hours ago, as the cloud writes it. */
    private static String hoursAgo(int hours) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The product is taken as long because 3600000 times an int overflows int from 597 hours;
        // 72 hours gives 259,200,000 ms. UTC and Locale.US keep the text in the cloud's form with
        // ASCII digits.
        return format.format(new java.util.Date(System.currentTimeMillis() - hours * 3600000L));
    }

    /** The text of the view with this id in the bound row at this position. */
    private String rowText(RecyclerView list, int position, int id) {
        // A plain FrameLayout serves as the parent so the holder can be inflated without the list
        // laying it out; its view type and binding follow the position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(new FrameLayout(context),
                list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    // The trigger list screen loads the current location's triggers from trigger/list.
    @Test
    public void triggerListShowsTheLocationsTriggers() throws Exception {
        owner("tina@example.com");
        trigger("trg-1", LOC, "Morning lights", true);
        // trg-2 belongs to another location, so the list must leave it out.
        trigger("trg-2", "loc-other", "Elsewhere", true);

        LocationTriggerListActivity screen = Robolectric.buildActivity(LocationTriggerListActivity.class, hubRow(R.id.rowMainSettingsTriggers)).setup().get();
        until(() -> screen.recyclerView.getAdapter() != null);

        // one trigger row and the create button (the owner may manage triggers)
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        // rowText binds row 0 outside the layout and reads its name view.
        assertEquals("Morning lights", rowText(screen.recyclerView, 0, R.id.tvTriggerName));
    }

    // A is a date (weekdays at a time), B a device action; saving creates it with trigger/create.
    @Test
    public void createTimeTrigger() throws Exception {
        owner("tom@example.com");
        linked("plug-1", 12);
        TriggerCreationActivity creation = newTrigger();

        // The time event path goes through the type screen and then the schedule; results come
        // back schedule to types to creation.
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaTime).performClick();
        ZalnovelTriggerScheduleActivity schedule = next(types, ZalnovelTriggerScheduleActivity.class);
        ((CheckBox) schedule.findViewById(R.id.checkMonday)).performClick();
        // Saving the schedule with only Monday ticked gives the monday flag checked below.
        schedule.findViewById(R.id.btnSaveSchedule).performClick();
        back(types, schedule);
        back(creation, types);
        // turns_on gives the stored action status 1.
        chooseDeviceAction(creation, "plug-1", context.getString(R.string.turns_on));

        JSONObject saved = save(creation, "Monday plug");
        assertEquals(LOC, saved.getString("loc_uid"));
        assertTrue(saved.getJSONObject("time_event").getBoolean("monday"));
        assertEquals("plug-1", saved.getJSONObject("action").getString("device_uid"));
        assertEquals(1, saved.getJSONObject("action").getInt("status"));
        // The creation screen also returns the saved trigger as a Parcelable extra, whose uid must
        // match the cloud's row.
        Intent result = shadowOf(creation).getResultIntent();
        assertEquals(saved.getString("uid"), ((com.sylemex.sentiolibrary.models.Trigger) result.getParcelableExtra("trigger")).uid);
    }

    // A is a single date (temporary): the start picked in the schedule comes back to the creation screen
    // and is saved with the trigger.
    @Test
    public void temporaryTimeTriggerKeepsItsPickedStart() throws Exception {
        owner("tess@example.com");
        linked("plug-2", 12);
        TriggerCreationActivity creation = newTrigger();

        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaTime).performClick();
        ZalnovelTriggerScheduleActivity schedule = next(types, ZalnovelTriggerScheduleActivity.class);
        // btnTemporary switches the schedule to a single date, which is saved with period_type 1.
        schedule.findViewById(R.id.btnTemporary).performClick();
        schedule.findViewById(R.id.linlaStartDate).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Next year keeps the date in the future; month 4 is May because Calendar months count
        // from 0.
        date.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 4, 20);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker appears only after the date dialog's click has been handled, so the
        // looper is idled before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the ":30:00" ending of the picked utcTime is checked here; the saved row must then
        // hold exactly this text.
        String picked = schedule.timeEvent.utcTime;
        assertTrue(picked.endsWith(":30:00"));
        schedule.findViewById(R.id.btnSaveSchedule).performClick();
        back(types, schedule);
        back(creation, types);
        chooseDeviceAction(creation, "plug-2", context.getString(R.string.turns_on));

        JSONObject saved = save(creation, "Once plug");
        assertEquals(1, saved.getJSONObject("time_event").getInt("period_type"));
        // optString with a null default makes a missing utc_time fail the equality instead of
        // throwing.
        assertEquals(picked, saved.getJSONObject("time_event").optString("utc_time", null));
    }

    // Device zone not the location's: the hour of a timed event is shown in the location's zone,
    // the zone begin is kept in, on opening and after picking a time.
    @Test
    public void scheduleHourIsTheLocationsTime() throws Exception {
        owner("kai@example.com");
        // The location's zone becomes Asia/Tokyo, and the location is fetched again and cached so
        // the app has the new zone.
        cloud.state.row("locations", LOC).put("timezone", "Asia/Tokyo");
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(LOC)).cache(context);
        java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();
        // The JVM default zone moves to America/New_York, unlike the location's, so showing the
        // hour in the device zone would fail; finally restores it because the default is shared by
        // every later test.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            TriggerCreationActivity creation = newTrigger();
            creation.triggerDevice1Button.performClick();
            TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
            types.findViewById(R.id.linlaTime).performClick();
            ZalnovelTriggerScheduleActivity schedule = next(types, ZalnovelTriggerScheduleActivity.class);
            TextView hour = schedule.findViewById(R.id.tvHour);
            // begin has the form yyyy-MM-dd HH:mm:ss, so characters 11 to 16 are HH:mm: a begin
            // ending in 08:00:00 must show 08:00.
            assertEquals(schedule.timeEvent.begin.substring(11, 16), hour.getText().toString());

            schedule.findViewById(R.id.linlaTimeDay).performClick();
            android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            picker.updateTime(9, 30);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // After 09:30 is picked, the stored begin and the shown hour agree.
            assertTrue(schedule.timeEvent.begin.endsWith(" 09:30:00"));
            assertEquals("09:30", hour.getText().toString());
        } finally {
            java.util.TimeZone.setDefault(deviceZone);
        }
    }

    // A is a device event (a plug turns on), B an action on another device, chosen in action mode.
    @Test
    public void createDeviceEventTrigger() throws Exception {
        owner("dora@example.com");
        linked("plug-a", 12);
        linked("plug-b", 12);
        TriggerCreationActivity creation = newTrigger();
        chooseDeviceEvent(creation, "plug-a", context.getString(R.string.turns_on));

        // Here B also goes through the type screen and picks its device with that screen's device
        // choice.
        creation.triggerDevice2Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaDevice).performClick();
        ZalnovelTriggerDevicesActivity devices = next(types, ZalnovelTriggerDevicesActivity.class);
        pickDevice(devices, "plug-b");
        ZalnovelTriggerOptionsActivity options = next(devices, ZalnovelTriggerOptionsActivity.class);
        pickOption(options, context.getString(R.string.turns_off));
        back(devices, options);
        back(types, devices);
        back(creation, types);

        JSONObject saved = save(creation, "Plug follows plug");
        assertEquals("plug-a", saved.getJSONObject("device_event").getString("device_uid"));
        // turns_on is stored as status 1 for the event and turns_off as status 0 for the action.
        assertEquals(1, saved.getJSONObject("device_event").getInt("status"));
        assertEquals("plug-b", saved.getJSONObject("action").getString("device_uid"));
        assertEquals(0, saved.getJSONObject("action").getInt("status"));
    }

    // Backing out of a device's options leaves the event types open for another choice.
    @Test
    public void backingOutOfDeviceOptionsKeepsTheEventTypes() throws Exception {
        owner("ivy@example.com");
        linked("plug-a", 12);
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaDevice).performClick();
        ZalnovelTriggerDevicesActivity devices = next(types, ZalnovelTriggerDevicesActivity.class);
        pickDevice(devices, "plug-a");
        ZalnovelTriggerOptionsActivity options = next(devices, ZalnovelTriggerOptionsActivity.class);
        // Back closes the options screen with no choice made; that result returns through devices
        // to the type screen, which must stay open.
        options.onBackPressed();
        back(devices, options);
        back(types, devices);
        assertTrue(!types.isFinishing());
    }

    // A is the current user leaving the location (localization screen), B a device action.
    @Test
    public void createLeaveLocationTrigger() throws Exception {
        owner("lea@example.com");
        linked("plug-1", 12);
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaLocation).performClick();
        TriggerEventLocalizationActivity where = next(types, TriggerEventLocalizationActivity.class);
        where.findViewById(R.id.optionLeaving).performClick();
        where.findViewById(R.id.buttonSave).performClick();
        // Saving the localization screen hands leaving back to the type screen and then to
        // creation.
        back(types, where);
        back(creation, types);
        chooseDeviceAction(creation, "plug-1", context.getString(R.string.turns_off));

        JSONObject event = save(creation, "Leaving").getJSONObject("localization_event");
        assertEquals(1, event.getInt("user_type"));   // ME
        assertEquals(1, event.getInt("target_type")); // LOCATION
        assertEquals(3, event.getInt("action"));      // LEAVING
    }

    // Edit: reopening the localization screen of a leaving event keeps "leaving" chosen.
    @Test
    public void reopenedLeaveLocationEventStaysLeaving() throws Exception {
        owner("leo@example.com");
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaLocation).performClick();
        TriggerEventLocalizationActivity where = next(types, TriggerEventLocalizationActivity.class);
        where.findViewById(R.id.optionLeaving).performClick();
        where.findViewById(R.id.buttonSave).performClick();
        back(types, where);
        back(creation, types);

        // Opening the event again from the same creation screen should show the event chosen
        // above, so leaving is expected checked.
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity again = next(creation, TriggerEventTypeActivity.class);
        again.findViewById(R.id.linlaLocation).performClick();
        TriggerEventLocalizationActivity reopened = next(again, TriggerEventLocalizationActivity.class);
        assertTrue(((android.widget.RadioButton) reopened.findViewById(R.id.optionLeaving)).isChecked());
    }

    // A is the current user approaching a beacon device, picked from the beacons
    // (a device without the beacon flag is left out), B that device's action; a picked room is named on the way.
    @Test
    public void approachBeaconTrigger() throws Exception {
        owner("bob@example.com");
        linked("plug-1", 12);
        // door-1 has the beacon flag and plug-1 does not, so only door-1 should be offered as a
        // beacon.
        cloud.state.table("devices").put("door-1", new JSONObject().put("uid", "door-1").put("type", 12).put("loc_uid", LOC)
                .put("room_uid", ROOM).put("bluetooth_id", "0A0B0C0D").put("desc", "Door").put("beacon", true).put("extender", 0));
        offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("door-1")).cache(context);
        until(() -> Device.getDevice(context, "door-1") != null);
        // The fetched location's rooms are saved locally, giving the room selection Hall to list.
        for (com.sylemex.sentiolibrary.models.Room room : offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(LOC)).rooms) {
            room.save(context);
        }
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaLocation).performClick();
        TriggerEventLocalizationActivity where = next(types, TriggerEventLocalizationActivity.class);
        // The same text view names whichever target was picked last, first the room and then the
        // device.
        TextView target = where.findViewById(R.id.tvTriggerLocationName);

        where.findViewById(R.id.btnRoom).performClick();
        where.findViewById(R.id.linlaLocationSelection).performClick();
        com.sylemex.zalnovel.triggers.TriggerRoomSelectionActivity rooms = next(where, com.sylemex.zalnovel.triggers.TriggerRoomSelectionActivity.class);
        ListView roomList = rooms.findViewById(R.id.listView);
        // getView builds row 0 directly and clicks it, picking Hall without laying out the list.
        roomList.getAdapter().getView(0, null, roomList).performClick();
        back(where, rooms);
        assertEquals("Hall", target.getText().toString());

        where.findViewById(R.id.btnDevice).performClick();
        where.findViewById(R.id.linlaLocationSelection).performClick();
        ZalnovelTriggerDevicesActivity devices = next(where, ZalnovelTriggerDevicesActivity.class);
        // A single listed device, door-1, shows that the plug without the beacon flag is left out.
        assertEquals(1, ((RecyclerView) devices.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        pickDevice(devices, "door-1");
        ZalnovelTriggerOptionsActivity picked = next(devices, ZalnovelTriggerOptionsActivity.class);
        // The options screen opened by the device pick is passed back with no option clicked.
        back(devices, picked);
        back(where, devices);
        assertEquals("Door", target.getText().toString());
        where.findViewById(R.id.buttonSave).performClick();
        back(types, where);
        back(creation, types);
        // With a device target chosen, B's button opens the option list directly, with no device
        // list between.
        creation.triggerDevice2Button.performClick();
        ZalnovelTriggerOptionsActivity options = next(creation, ZalnovelTriggerOptionsActivity.class);
        pickOption(options, context.getString(R.string.turns_on));
        back(creation, options);

        JSONObject event = save(creation, "Near the door").getJSONObject("localization_event");
        assertEquals(3, event.getInt("target_type")); // DEVICE
        assertEquals("door-1", event.getString("device_uid"));
    }

    // A is the protect mode being switched on, B a device action.
    @Test
    public void createProtectModeTrigger() throws Exception {
        owner("pia@example.com");
        linked("plug-1", 12);
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        // Picking protect returns straight to creation, so a single back call follows.
        types.findViewById(R.id.linlaProtect).performClick();
        back(creation, types);
        chooseDeviceAction(creation, "plug-1", context.getString(R.string.turns_on));

        JSONObject saved = save(creation, "Armed");
        // The protect event is stored with type 1.
        assertEquals(1, saved.getJSONObject("protect_event").getInt("type"));
        assertEquals("plug-1", saved.getJSONObject("action").getString("device_uid"));
    }

    // B notifies a user of the location, picked from location/users.
    @Test
    public void notifyActionNamesThePickedUser() throws Exception {
        User me = owner("nora@example.com");
        linked("plug-a", 12);
        TriggerCreationActivity creation = newTrigger();
        chooseDeviceEvent(creation, "plug-a", context.getString(R.string.turns_on));

        creation.triggerDevice2Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaActionNotify).performClick();
        UserSelectionActivity users = next(types, UserSelectionActivity.class);
        until(() -> users.recyclerView.getAdapter() != null);
        RecyclerView.Adapter adapter = users.recyclerView.getAdapter();
        assertEquals(3, adapter.getItemCount()); // notify all, select user, the owner
        // Row 2, the owner, is bound and clicked; the saved action must name this user's uid.
        RecyclerView.ViewHolder row = adapter.createViewHolder(users.recyclerView, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        row.itemView.performClick();
        back(types, users);
        back(creation, types);

        JSONObject action = save(creation, "Tell me").getJSONObject("action");
        assertEquals(1, action.getInt("type")); // NOTIFY
        assertEquals(me.uid, action.getString("user_uid"));
    }

    // The enable switch of a listed trigger saves it disabled (trigger/update); the list moves it to the disabled ones.
    @Test
    public void switchingATriggerOffDisablesIt() throws Exception {
        owner("otto@example.com");
        trigger("trg-1", LOC, "Morning", true);
        trigger("trg-2", LOC, "Evening", true);
        LocationTriggerListActivity list = triggerList();
        // A real measure and layout give the list holders that findViewHolderForAdapterPosition
        // can find later.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 4000);
        TriggerCreationActivity edit = openRow(list, 0);

        // The switch is marked pressed before the click, as a touch would leave it; the edit
        // screen saves the change and closes.
        edit.enableSwitch.setPressed(true);
        edit.enableSwitch.performClick();
        until(edit::isFinishing);
        // The cloud row now has enabled set to false.
        assertEquals(false, cloud.state.row("triggers", "trg-1").getBoolean("enabled"));

        back(list, edit);
        TriggerListAdapter adapter = (TriggerListAdapter) list.recyclerView.getAdapter();
        // The adapter keeps disabled and time triggers in separate lists, one each after the
        // change.
        assertEquals(1, adapter.disabledTriggers.size());
        assertEquals(1, adapter.timeTriggers.size());
        // the rows shown: the disabled one first, then the other, each once
        until(() -> !list.recyclerView.isAnimating());
        // The list is laid out again only after its animations end, so the holders read next are
        // bound to their final positions.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 4000);
        // Position 0 must be Morning, the trigger switched off, and position 1 Evening.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "Morning" : "Evening", ((TextView) list.recyclerView.findViewHolderForAdapterPosition(i)
                    .itemView.findViewById(R.id.tvTriggerName)).getText().toString());
        }
    }

    // The delete button of a listed trigger removes it (trigger/delete) and from the list.
    @Test
    public void deletingATriggerRemovesIt() throws Exception {
        owner("dan@example.com");
        trigger("trg-1", LOC, "Morning", true);
        trigger("trg-2", LOC, "Evening", true);
        LocationTriggerListActivity list = triggerList();
        TriggerCreationActivity edit = openRow(list, 0);

        edit.deleteTriggerButton.performClick();
        until(edit::isFinishing);
        // Deleting removes the cloud row, so row() returns null.
        assertEquals(null, cloud.state.row("triggers", "trg-1"));

        back(list, edit);
        TriggerListAdapter adapter = (TriggerListAdapter) list.recyclerView.getAdapter();
        // Only trg-2 is left in the adapter.
        assertEquals(1, adapter.timeTriggers.size());
        assertEquals("trg-2", adapter.timeTriggers.get(0).uid);
    }

    // The statistics screen charts the location's history (location/history) by the period picked.
    @Test
    public void statisticsChartTheLocationHistoryByPeriod() throws Exception {
        owner("stan@example.com");
        // sensor-1 gets two temperature readings, one two hours old and one three days old, so the
        // day and month periods differ.
        cloud.state.table("devices").put("sensor-1", new JSONObject().put("uid", "sensor-1").put("type", 9)
                .put("loc_uid", LOC).put("room_uid", ROOM));
        cloud.state.table("readings").put("r1", new JSONObject().put("device_uid", "sensor-1")
                .put("datetime", hoursAgo(2)).put("temperature", 20.0));
        cloud.state.table("readings").put("r2", new JSONObject().put("device_uid", "sensor-1")
                .put("datetime", hoursAgo(72)).put("temperature", 25.0));

        ZalnovelStatisticsActivity screen = Robolectric.buildActivity(ZalnovelStatisticsActivity.class,
                hubRow(R.id.rowMainSettingsStatistics)).setup().get();
        // The adapter's data stays null until the history arrives, so the wait is on the data and
        // not on the adapter.
        until(() -> ((StatisticAdapter) screen.listView.getAdapter()).data != null);
        View day = screen.listView.getAdapter().getView(0, null, screen.listView);
        assertEquals(context.getString(R.string.temperature_interior),
                ((TextView) day.findViewById(R.id.tvStatisticTitle)).getText().toString());
        // In the default period the graphic layout is expected to hold one child.
        assertEquals(1, ((android.view.ViewGroup) day.findViewById(R.id.layoutGraphic)).getChildCount());

        // Month is period 2; waiting on both the period and the data avoids reading data left from
        // the previous period.
        screen.findViewById(R.id.btnMonth).performClick();
        until(() -> ((StatisticAdapter) screen.listView.getAdapter()).period == 2
                && ((StatisticAdapter) screen.listView.getAdapter()).data != null);
        View month = screen.listView.getAdapter().getView(0, null, screen.listView);
        // With the month picked the graphic layout holds two children.
        assertEquals(2, ((android.view.ViewGroup) month.findViewById(R.id.layoutGraphic)).getChildCount());
    }

    // My activity log (user/logs) lists my entries, worded from the user's side.
    @Test
    public void myUserLogListsMyEntries() throws Exception {
        User me = owner("ula@example.com");
        // U1 carries coordinates and a location name; U2, added next, must not appear in this log.
        cloud.state.table("logs").put("U1", new JSONObject().put("log_id", "U1").put("user_uid", me.uid)
                .put("loc_uid", LOC).put("log_type", 4).put("latitude", 40.4).put("longitude", -3.7)
                .put("location_name", "Home").put("datetime", hoursAgo(1)));
        // a door I opened: a location log entry, not one of my positions
        cloud.state.table("logs").put("U2", new JSONObject().put("log_id", "U2").put("user_uid", me.uid).put("loc_uid", LOC)
                .put("uid", "door-1").put("log_type", 1).put("status", 1).put("datetime", hoursAgo(2)));
        // the superuser tools' "user positioning" row opens my log
        User stored = User.loadCurrentUser(context);
        // The stored user is made a superuser so the hub offers the superuser tools.
        stored.superuser = true;
        stored.save(context);
        com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity tools = Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class, hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
        // The user positioning row starts ZalnovelUserLogsActivity, which is then built from that
        // intent.
        tools.findViewById(R.id.layoutUserPositioning).performClick();
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertEquals(ZalnovelUserLogsActivity.class.getName(), intent.getComponent().getClassName());

        ZalnovelUserLogsActivity screen = Robolectric.buildActivity(ZalnovelUserLogsActivity.class, intent).setup().get();
        until(() -> screen.recyclerView.getAdapter() != null);
        UserLogAdapter adapter = (UserLogAdapter) screen.recyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount()); // the position header, one entry
        RecyclerView.ViewHolder row = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // The row text starts with have_entered_in_room filled with the location name Home.
        assertTrue(((UserLogAdapter.LogViewHolder) row).logText.getText().toString()
                .startsWith(context.getString(R.string.have_entered_in_room, "Home")));
    }

    /**
     * The phone's geocoding service (not on these machines): out of reach for the first lookup, then names every
     * position, noting the thread that asks.
     */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class NamingGeocoder {
        /**
         * The fields are static because Robolectric creates the shadow itself, and volatile
         * because they are written on the lookup thread and read on the test thread.
         */
        static volatile int lookups;
        static volatile Thread asker;

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults)
                throws java.io.IOException {
            // Post-increment: the first call sees 0 and throws, the next sees 1 and answers, so
            // one failure is followed by success.
            if (lookups++ == 0) throw new java.io.IOException("service not available");
            // The answering thread is recorded so the test can check it is not the main one.
            asker = Thread.currentThread();
            android.location.Address address = new android.location.Address(java.util.Locale.US);
            address.setAddressLine(0, "Calle Mayor 1");
            address.setLocality("Madrid");
            return java.util.Collections.singletonList(address);
        }
    }

    // A position of my log whose address the page's lookup could not find is looked up again
    // when its row shows, off the main thread so the list does not freeze.
    @Test
    @org.robolectric.annotation.Config(shadows = NamingGeocoder.class)
    public void myUserLogPositionIsNamedOffMainThread() throws Exception {
        // Statics survive earlier tests, so the counter is reset for the first lookup to fail
        // again.
        NamingGeocoder.lookups = 0;
        User me = owner("ulpos@example.com");
        cloud.state.table("logs").put("U1", new JSONObject().put("log_id", "U1").put("user_uid", me.uid)
                .put("loc_uid", LOC).put("log_type", 1).put("latitude", 40.4).put("longitude", -3.7)
                .put("datetime", hoursAgo(1)));
        User stored = User.loadCurrentUser(context);
        stored.superuser = true;
        stored.save(context);
        com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity tools = Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class, hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
        tools.findViewById(R.id.layoutUserPositioning).performClick();
        ZalnovelUserLogsActivity screen = Robolectric.buildActivity(ZalnovelUserLogsActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        until(() -> screen.recyclerView.getAdapter() != null);
        UserLogAdapter adapter = (UserLogAdapter) screen.recyclerView.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        TextView text = ((UserLogAdapter.LogViewHolder) row).logText;
        // The name is the address line and the locality joined by a comma, filled into
        // have_been_in_position.
        until(() -> text.getText().toString().startsWith(context.getString(R.string.have_been_in_position, "Calle Mayor 1, Madrid")));
        // The thread that answered must not be the main looper's.
        assertTrue(NamingGeocoder.asker != android.os.Looper.getMainLooper().getThread());
    }

    // A device's event log lists the location log entries of that device only (location/log).
    @Test
    public void deviceLogListsThatDevicesEntries() throws Exception {
        owner("dlog@example.com");
        linked("plug-1", 42); // an easy access device: its screen has the activity row
        // L2 belongs to another device and must be filtered out; L1 and L3 are plug-1's, with
        // status 1 and 0.
        for (String[] e : new String[][]{{"L1", "plug-1", "1"}, {"L2", "plug-2", "1"}, {"L3", "plug-1", "0"}}) {
            cloud.state.table("logs").put(e[0], new JSONObject().put("log_id", e[0]).put("loc_uid", LOC).put("uid", e[1])
                    .put("log_type", 1).put("status", Integer.parseInt(e[2])).put("datetime", hoursAgo(1)));
        }
        ZalnovelDeviceLogsActivity screen = deviceLogs("plug-1", 7);
        // The wait is for this adapter class, not just any adapter.
        until(() -> screen.recyclerView.getAdapter() instanceof DeviceLogsAdapter);

        DeviceLogsAdapter adapter = (DeviceLogsAdapter) screen.recyclerView.getAdapter();
        assertEquals(2, adapter.logs.size());
        assertEquals("L3", ((com.sylemex.sentiolibrary.models.LogEntry) adapter.logs.get(0)).logId); // newest first
        // nextOffset is expected to be -1 after this single short page.
        assertEquals(-1, screen.nextOffset);
    }

    // Reaching the end of a device's event log shows a loading row and loads the next page; the list is told the loading
    // row went and the page's rows came, so the rows it counts are the adapter's.
    @Test
    public void deviceLogNextPageReplacesLoadingRow() throws Exception {
        owner("dlog-page@example.com");
        linked("plug-1", 42);
        // 25 entries for plug-1 are more than the first page of 20 holds, so a second page of 5
        // must load.
        for (int i = 0; i < 25; i++) {
            cloud.state.table("logs").put("P" + i, new JSONObject().put("log_id", "P" + i).put("loc_uid", LOC).put("uid", "plug-1")
                    .put("log_type", 1).put("status", i % 2).put("datetime", hoursAgo(1)));
        }
        ZalnovelDeviceLogsActivity screen = deviceLogs("plug-1", 7);
        until(() -> screen.recyclerView.getAdapter() instanceof DeviceLogsAdapter);
        DeviceLogsAdapter adapter = (DeviceLogsAdapter) screen.recyclerView.getAdapter();
        // A one-element array keeps the counted rows so the observer's methods can update it.
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged resets the count to the adapter's.
                rows[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // An insert must start at or before the current end: with 20 rows a loading row at
                // 20 is valid, one at 22 is not.
                assertTrue(positionStart <= rows[0]);
                rows[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // A removal must lie within the counted rows: removing the loading row from 21
                // leaves 20, and inserting the page's 5 reaches 25.
                assertTrue(positionStart + itemCount <= rows[0]);
                rows[0] -= itemCount;
            }
        });
        RecyclerView list = screen.recyclerView;
        // An exact height of 20000 lets every row of the first page be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);   // all 20 rows of the first page show, so its end is reached
        until(() -> adapter.logs.size() == 25);
        assertEquals(25, adapter.getItemCount());
        // The observer's count equals the adapter's, so every notification matched a real change.
        assertEquals(25, rows[0]);
    }

    // A log row that last held a hidden entry shows the low battery entry bound into it next.
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deviceLogRowOfHiddenEntryShowsNextBatteryEntry() throws Exception {
        owner("dlog-row@example.com");
        linked("plug-1", 42);
        cloud.state.table("logs").put("L1", new JSONObject().put("log_id", "L1").put("loc_uid", LOC).put("uid", "plug-1")
                .put("log_type", 6).put("status", 1).put("datetime", hoursAgo(2)));   // battery low
        // L2 is newer and comes first; binding it hides the row.
        cloud.state.table("logs").put("L2", new JSONObject().put("log_id", "L2").put("loc_uid", LOC).put("uid", "plug-1")
                .put("log_type", 405).put("status", 1).put("datetime", hoursAgo(1)));   // hidden battery reading
        ZalnovelDeviceLogsActivity screen = deviceLogs("plug-1", 7);
        until(() -> screen.recyclerView.getAdapter() instanceof DeviceLogsAdapter);
        RecyclerView.Adapter adapter = screen.recyclerView.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.getVisibility());
        // Rebinding the same holder to L1, as a recycled row would be, must make it visible again.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
    }

    // A temperature and humidity reading in a device's event log shows its values rounded half up to two decimals.
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deviceLogTemperatureRowRoundsHalfUp() throws Exception {
        owner("dlog-th@example.com");
        linked("plug-1", 42);
        // 21.145 and 45.005 end exactly on a half in the third decimal, so rounding half up must
        // give 21.15 and 45.01.
        cloud.state.table("logs").put("T1", new JSONObject().put("log_id", "T1").put("loc_uid", LOC).put("uid", "plug-1")
                .put("log_type", 3).put("temperature", 21.145).put("humidity", 45.005).put("datetime", hoursAgo(1)));
        ZalnovelDeviceLogsActivity screen = deviceLogs("plug-1", 7);
        until(() -> screen.recyclerView.getAdapter() instanceof DeviceLogsAdapter);
        RecyclerView.Adapter adapter = screen.recyclerView.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        String text = ((device.ui.DeviceViewHolder) row).descriptionText.getText().toString();
        assertTrue(text, text.contains("21.15\u00ba") && text.contains("45.01%"));
    }

    // The settings hub's consumption row opens the live consumption of the location's meter (a plug), which asks the cloud to stream its readings
    // (device/change_consumption_state 2) and shows the readings the device pushes.
    @Test
    public void liveConsumptionShowsPushedReadings() throws Exception {
        owner("cleo@example.com");
        // brain-1 is linked with status 1; plug30-1 is then marked as the location's meter and
        // cached again so the screen finds it.
        linked("brain-1", 17, 1);
        Device plug = linked("plug30-1", 24);
        plug.isMainLocConsumption = true;   // the location's consumption meter, as device/info tells it
        plug.cache(context);
        ZalnovelConsumptionStatisticsActivity screen = Robolectric.buildActivity(ZalnovelConsumptionStatisticsActivity.class,
                hubRow(R.id.rowMainSettingsConsumption)).setup().get();
        // Opening the screen must set consumption_state to "2" on the cloud device.
        until(() -> "2".equals(cloud.state.row("devices", "plug30-1").optString("consumption_state")));

        // The broadcast's action is the device uid, and it carries the device JSON and a log entry
        // as strings.
        Intent reading = new Intent("plug30-1")
                .putExtra("device", new JSONObject().put("uid", "plug30-1").put("type", 24).put("loc_uid", LOC)
                        .put("status", 72).put("power_consumption", 2350).toString())
                .putExtra("log", new JSONObject().put("log_id", "c1").put("log_type", 211).put("uid", "plug30-1").toString());
        broadcast.BroadcastHelper.getInstance(context).sendBroadcast(reading);
        // power_consumption 2350 is shown as 2.35, that is, divided by 1000.
        until(() -> "2.35".equals(((TextView) screen.findViewById(R.id.tvValueCurrent)).getText().toString()));
    }

    // A local open request (TRIGGER_LOCAL_OPEN_ACTION) shows a snackbar on the screen; its
    // button runs the trigger's action, which first checks the room's reservations
    // (reservation/check): a guest without a reservation now is refused and told so.
    // (The device action itself goes over Bluetooth LE, which does not run here.)
    @Test
    public void localOpenRequestIsRefusedWithoutReservation() throws Exception {
        // the user, then the location's owner, links the maker's device through the app's link call (device/link); later a guest
        User guest = owner("gus@example.com");
        // The room allows reservations, so the action checks them before anything is sent.
        cloud.state.row("rooms", ROOM).put("allows_reservations", 1);
        // The device is built from the factory table and linked through linkDevice into ROOM with
        // the description Door.
        cloud.state.table("factory").put("plug-1", new JSONObject().put("uid", "plug-1").put("type", 12).put("bluetooth_id", "AABBCC000001"));
        Device made = Device.parseJSON(cloud.state.row("factory", "plug-1"));
        made.roomUid = ROOM;
        made.desc = "Door";
        offMain(() -> DeviceManager.getInstance(context).linkDevice(made, 0));
        // The rooms of the location returned for the guest are saved locally.
        for (com.sylemex.sentiolibrary.models.Room room : currentLocation(guest, LOC, 2).rooms) room.save(context);
        offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("plug-1")).cache(context);
        until(() -> Device.getDevice(context, "plug-1") != null);
        LocationTriggerListActivity screen = triggerList();

        // The push's trigger holds a device action for plug-1, and its category marks it as a
        // local action request.
        Intent push = new Intent(context, com.sylemex.zalnovel.ZalnovelFCMService.class).putExtra("data", new JSONObject()
                .put("category", "trigger_local_action_beacon_manager").put("alert", context.getString(R.string.log_beacon_detected_ask))
                .put("trigger", new JSONObject().put("uid", "trg-o").put("loc_uid", LOC)
                        .put("action", new JSONObject().put("type", 0).put("device_uid", "plug-1").put("status", 1))).toString());
        Robolectric.buildService(com.sylemex.zalnovel.ZalnovelFCMService.class, push).create().startCommand(0, 1);
        // The snackbar's action view appears in the list screen's window once the request arrives.
        until(() -> screen.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null);

        screen.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        until(() -> org.robolectric.shadows.ShadowToast.showedToast(
                context.getString(R.string.reservations_action_out_of_schedule)));
        // The cloud device has no last_command recorded, so nothing was sent to it.
        assertTrue(cloud.state.row("devices", "plug-1").optString("last_command", "").isEmpty());
    }

    // The phone's own triggers (trigger/list/local), stored, make the beacon scan listen
    // for their devices: a BLE scan filter on the approached device's address and iBeacon ids.
    // (Detection and the Bluetooth order that follows need a radio and do not run here.)
    @Test
    public void localApproachTriggerJoinsTheBeaconScan() throws Exception {
        owner("bea@example.com");
        // door-1 carries an iBeacon uuid, major and minor as well as its bluetooth_id.
        cloud.state.table("devices").put("door-1", new JSONObject().put("uid", "door-1").put("type", 12).put("loc_uid", LOC)
                .put("room_uid", ROOM).put("bluetooth_id", "0A0B0C0D").put("desc", "Door").put("status", 0)
                .put("uuid", "11112222333344445555666677778888").put("major", "0001").put("minor", "0002"));
        offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("door-1")).cache(context);
        // The trigger is stored with remote false and door-1 as its localization target, with
        // target_type 3.
        cloud.state.table("triggers").put("trg-b", new JSONObject().put("uid", "trg-b").put("loc_uid", LOC)
                .put("name", "Open when near").put("enabled", true).put("remote", false)
                .put("localization_event", new JSONObject().put("target_type", 3).put("user_type", 1)
                        .put("device_uid", "door-1").put("action", 5))
                .put("action", new JSONObject().put("type", 0).put("device_uid", "door-1").put("status", 1)));
        // the home screen syncs its location, and with it the phone's triggers
        Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).setup();

        com.sylemex.sentiolibrary.bluetooth.BeaconManager beacons = com.sylemex.sentiolibrary.bluetooth.BeaconManager.getInstance(context);
        // The scan must be running before the clock is moved.
        until(() -> beacons.scanning);
        // Ten seconds of system clock pass before the filters are expected to be set.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        until(() -> !beacons.scanFilters.isEmpty());
        // The filter's address is the bluetooth_id 0A0B0C0D split into pairs after a 00:05 prefix.
        assertEquals("00:05:0A:0B:0C:0D", beacons.scanFilters.get(0).getDeviceAddress());
        // the home screen's refresh ends before the test closes the database
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
                .anyMatch(frame -> frame.getMethodName().equals("refreshLocationData"))));
    }

    // Rule of the save path (8.2-8.6): a trigger naming a device the cloud no longer has is refused
    // (203); the screen says so and stays open.
    @Test
    public void triggerOnARemovedDeviceIsRefused() throws Exception {
        owner("rita@example.com");
        linked("plug-1", 12);
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaProtect).performClick();
        back(creation, types);
        chooseDeviceAction(creation, "plug-1", context.getString(R.string.turns_on));
        cloud.state.table("devices").remove("plug-1"); // unlinked meanwhile

        creation.nameEdit.setText("Too late");
        creation.createTriggerButton.performClick();
        // The save fails with error 203's message.
        until(() -> context.getString(R.string.error_203_device_not_exist)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!creation.isFinishing());
        // Nothing was stored in the cloud.
        assertTrue(cloud.state.table("triggers").isEmpty());
    }

    // Rules of 8.7: a trigger protected against edits meanwhile (550) is not switched off, and one
    // deleted meanwhile (206) is reported and dropped from the list.
    @Test
    public void changesToTriggersChangedElsewhere() throws Exception {
        owner("eve@example.com");
        trigger("trg-1", LOC, "Locked", true);
        trigger("trg-2", LOC, "Gone", true);
        LocationTriggerListActivity list = triggerList();

        TriggerCreationActivity locked = openRow(list, 0);
        // edit_prevention is set after the screen opened, so the app learns of it only from the
        // update's answer.
        cloud.state.row("triggers", "trg-1").put("edit_prevention", true);
        locked.enableSwitch.setPressed(true);
        locked.enableSwitch.performClick();
        until(() -> context.getString(R.string.error_trigger_edit_prevention)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // enabled stays true and the screen stays open.
        assertTrue(cloud.state.row("triggers", "trg-1").getBoolean("enabled"));
        assertTrue(!locked.isFinishing());

        TriggerCreationActivity gone = openRow(list, 1);
        // trg-2 is removed before delete is pressed; the screen still closes and reports 206.
        cloud.state.table("triggers").remove("trg-2");
        gone.deleteTriggerButton.performClick();
        until(gone::isFinishing);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(context.getString(R.string.error_206_trigger_not_exist)));
        back(list, gone);
        TriggerListAdapter adapter = (TriggerListAdapter) list.recyclerView.getAdapter();
        // The list drops trg-2 locally even though the cloud had already lost it.
        assertEquals(1, adapter.timeTriggers.size());
        assertEquals("trg-1", adapter.timeTriggers.get(0).uid);
    }

    // User type: A is another user of the location, picked from location/users, arriving.
    @Test
    public void arriveTriggerOfAnotherUser() throws Exception {
        owner("omar@example.com");
        JSONObject olga = cloud.state.newUser("olga@example.com").put("name", "Olga");
        // The member key is the location and the user uid joined by a slash; permission_type 2
        // makes Olga a member of LOC.
        cloud.state.table("members").put(LOC + "/" + olga.getString("uid"), new JSONObject().put("loc_uid", LOC)
                .put("user_uid", olga.getString("uid")).put("permission_type", 2));
        linked("plug-1", 12);
        TriggerCreationActivity creation = newTrigger();
        creation.triggerDevice1Button.performClick();
        TriggerEventTypeActivity types = next(creation, TriggerEventTypeActivity.class);
        types.findViewById(R.id.linlaLocation).performClick();
        TriggerEventLocalizationActivity where = next(types, TriggerEventLocalizationActivity.class);
        where.findViewById(R.id.btnOther).performClick();
        where.findViewById(R.id.linlaUserSelection).performClick();
        UserSelectionActivity users = next(where, UserSelectionActivity.class);
        until(() -> users.recyclerView.getAdapter() != null);
        app.triggers.UserSelectionAdapter adapter = (app.triggers.UserSelectionAdapter) users.recyclerView.getAdapter();
        // invitations has no header, so its index is the position minus one; the loop walks on
        // until it reaches Olga's uid.
        int position = 1; // after the "select user" header
        while (!olga.getString("uid").equals(adapter.invitations.get(position - 1).uid)) position++;
        RecyclerView.ViewHolder row = adapter.createViewHolder(users.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
        back(where, users);
        // The localization screen names the picked user.
        assertEquals("Olga", ((TextView) where.findViewById(R.id.tvUsername)).getText().toString());
        where.findViewById(R.id.buttonSave).performClick();
        back(types, where);
        back(creation, types);
        chooseDeviceAction(creation, "plug-1", context.getString(R.string.turns_on));

        JSONObject event = save(creation, "Olga arrives").getJSONObject("localization_event");
        assertEquals(3, event.getInt("user_type"));   // OTHER
        assertEquals(olga.getString("uid"), event.getString("user_uid"));
        assertEquals(2, event.getInt("action"));      // ARRIVING
    }

    // Video entries: the camera's video log lists only the entries with a recording.
    @Test
    public void deviceVideoLogListsRecordings() throws Exception {
        owner("vic@example.com");
        // a brain with a camera: its screen has the video log row
        cloud.state.table("devices").put("cam-1", new JSONObject().put("uid", "cam-1").put("type", 17).put("loc_uid", LOC)
                .put("room_uid", ROOM).put("desc", "Camera").put("version", "2.3.0").put("connection_status", true));
        // cam-1 is fetched and cached so deviceLogs can find it locally.
        offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("cam-1")).cache(context);
        until(() -> Device.getDevice(context, "cam-1") != null);
        // V1 has a video_uid and a thumbnail and V2 has neither, so only V1 is listed.
        cloud.state.table("logs").put("V1", new JSONObject().put("log_id", "V1").put("loc_uid", LOC).put("uid", "cam-1")
                .put("log_type", 1).put("status", 1).put("datetime", hoursAgo(2)).put("video_uid", "vid-1")
                .put("video_thumbnail", "thumb-1"));
        cloud.state.table("logs").put("V2", new JSONObject().put("log_id", "V2").put("loc_uid", LOC).put("uid", "cam-1")
                .put("log_type", 1).put("status", 0).put("datetime", hoursAgo(1)));
        ZalnovelDeviceLogsActivity screen = deviceLogs("cam-1", 8);
        // The video log uses LogAdapter, not DeviceLogsAdapter.
        until(() -> screen.recyclerView.getAdapter() instanceof app.callbacks.LogAdapter);

        app.callbacks.LogAdapter adapter = (app.callbacks.LogAdapter) screen.recyclerView.getAdapter();
        assertEquals(1, adapter.logs.size());
        assertEquals("vid-1", adapter.logs.get(0).videoUid);
        // Position 2 is bound, the row expected to hold the recording.
        RecyclerView.ViewHolder row = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tvDeviceLog)).getText().toString()
                .startsWith(context.getString(R.string.activity_log_video_recorded)));
    }
}
