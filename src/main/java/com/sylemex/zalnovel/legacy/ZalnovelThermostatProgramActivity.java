/*
 * Shows and edits a device's weekly program in a RecyclerView whose ProgramAdapter holds the
 * current Schedule. onCreate loads the program from the API and falls back to a device-type
 * default. When the "first_schedule" extra is present, a worker thread asks for away, home and
 * sleep times and builds a whole week from them. Edited programs come back through
 * onActivityResult, and saving runs through saveSchedule, UpdateScheduleTask and ScheduleUpdater,
 * whose runnables finish the activity. Back and Up ask whether to save or discard, and the menu
 * item switches automatic mode through the device row in the local database.
 */
package com.sylemex.zalnovel.legacy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Schedule;

import api.ZalnovelApiTask;

import database.DatabaseHelper;

import device.ui.ConnectingDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ProgramAdapter;
import app.ui.ThermostatTimePickerRunnable;

public class ZalnovelThermostatProgramActivity extends ZalnovelActivity {
    /**
     * Its adapter is cast to ProgramAdapter wherever it is read. The adapter's program field is
     * the schedule that save, discard and automatic mode act on.
     */
    public RecyclerView recyclerView;
    /**
     * Set when the server's schedule has a day with no events. While it is true, automatic mode
     * cannot be enabled.
     */
    public boolean scheduleEmpty;
    /**
     * Set when the editor returns a schedule. Enabling automatic mode then saves the schedule
     * instead of switching mode.
     */
    public boolean scheduleEdited;


    /**
     * Must run off the main thread. Each readTimeMillis call blocks until a picker posted to the
     * main looper answers, so calling it there would also block the picker. It builds weekday and
     * weekend event lists and posts the resulting week to the adapter and to saveSchedule.
     */
    public final void generateInitialSchedule() {
        try {
            // The default hours are 8, 18 and 23. Each answer is used as milliseconds since
            // midnight, and the three pickers appear one after another.
            long awayTimeMillis = readTimeMillis(8, getString(R.string.question_thermostat_away));
            long homeTimeMillis = readTimeMillis(18, getString(R.string.question_thermostat_home));
            long sleepTimeMillis = readTimeMillis(23, getString(R.string.question_thermostat_sleep));
            // Wake-up is sleep plus eight hours, moved back one day. Sleep at 23:00 (82 800 000
            // ms) gives 82 800 000 + 28 800 000 − 86 400 000 = 25 200 000 ms, which is 07:00. Any
            // sleep time at or before 16:00 gives zero or less, which skips the midnight wake-up
            // event.
            long wakeUpTimeMillis = sleepTimeMillis + TimeUnit.HOURS.toMillis(8) - TimeUnit.HOURS.toMillis(24);
            // A negative answer from any picker means nothing is shown or saved.
            if (awayTimeMillis >= 0 && homeTimeMillis >= 0 && sleepTimeMillis >= 0) {
                //Generate default schedule
                DateFormat format = new SimpleDateFormat("HH:mm:00");
                //Intent type indicates how many time periods the schedule has.
                Device.DeviceType intentType = (Device.DeviceType) getIntent().getSerializableExtra("type");
                // Without a "type" extra the device is treated as a THERMOSTAT, which also turns
                // on the sleep events.
                Device.DeviceType deviceType = intentType != null ? intentType : Device.DeviceType.THERMOSTAT;

                //Codes to declare what is it schedule event representing.
                int AWAY, HOME, SLEEP;
                // The test compares enum ordinals, so reordering the DeviceType constants changes
                // which code set is chosen.
                int ordinal = deviceType.ordinal();
                // For these two ordinals the AWAY and SLEEP codes are both 3; only THERMOSTAT has a
                // sleep period, so the sleep checks below are limited to it.
                if (ordinal != 24 && ordinal != 37) {
                    AWAY = 1;
                    HOME = 0;
                    SLEEP = 2;
                } else {
                    AWAY = 3;
                    HOME = 4;
                    SLEEP = 3;
                }

                final GeneratedSchedule schedule;
                ArrayList<JSONObject> eventList = new ArrayList<>();
                Calendar time = Calendar.getInstance();
                // Only the hour and minute of today's date are set; leftover seconds vanish
                // because the pattern prints a literal ":00". For example, 18:30 is 66 600 000 ms,
                // which gives hour 18 and a 1 800 000 ms remainder, that is minute 30, so the
                // result is "18:30:00".
                time.set(Calendar.HOUR_OF_DAY, (int) TimeUnit.MILLISECONDS.toHours(homeTimeMillis));
                time.set(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(homeTimeMillis % TimeUnit.HOURS.toMillis(1)));
                eventList.add(new JSONObject()
                        .put("type", HOME)
                        .put("time", format.format(time.getTime())));
                time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, (int) TimeUnit.MILLISECONDS.toHours(awayTimeMillis));
                time.set(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(awayTimeMillis % TimeUnit.HOURS.toMillis(1)));
                eventList.add(new JSONObject()
                        .put("type", AWAY)
                        .put("time", format.format(time.getTime())));
                // Only a THERMOSTAT gets a sleep event, so other types have just home and away.
                if (deviceType == Device.DeviceType.THERMOSTAT) {
                    time = Calendar.getInstance();
                    time.set(Calendar.HOUR_OF_DAY, (int) TimeUnit.MILLISECONDS.toHours(sleepTimeMillis));
                    time.set(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(sleepTimeMillis % TimeUnit.HOURS.toMillis(1)));
                    eventList.add(new JSONObject()
                            .put("type", SLEEP)
                            .put("time", format.format(time.getTime())));
                }

                //Sort new events collection.
                Collections.sort(eventList, new JsonTimeComparator());
                // events becomes the list for days 0–4. weekendEvents, for days 5–6, mirrors it
                // but turns every AWAY into HOME.
                JSONArray events = new JSONArray();
                JSONArray weekendEvents = new JSONArray();
                //When start of the set is not 00:00:00, generate last event and set as init item.
                if (!eventList.get(0).optString("time").equals("00:00:00")) {
                    // The latest event of the day is still in force at midnight, so it is repeated
                    // at 00:00:00. With away 08:00, home 18:00 and sleep 23:00, the sorted list
                    // ends with SLEEP, so both lists start with SLEEP at midnight.
                    JSONObject first = eventList.get(eventList.size() - 1);
                    events.put(new JSONObject()
                            .put("type", first.optInt("type"))
                            .put("time", "00:00:00"));
                    if (first.optInt("type") == AWAY) {
                        weekendEvents.put(new JSONObject()
                                .put("type", HOME)
                                .put("time", "00:00:00"));
                    } else {
                        weekendEvents.put(new JSONObject()
                                .put("type", first.optInt("type"))
                                .put("time", "00:00:00"));
                    }
                    // When the midnight carry-over is sleep and wake-up is positive, a HOME event
                    // at the wake-up time ends it. With sleep at 23:00, both lists get HOME at
                    // 07:00.
                    if (deviceType == Device.DeviceType.THERMOSTAT && first.optInt("type") == SLEEP && wakeUpTimeMillis > 0) {
                        time = Calendar.getInstance();
                        time.set(Calendar.HOUR_OF_DAY, (int) TimeUnit.MILLISECONDS.toHours(wakeUpTimeMillis));
                        time.set(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(wakeUpTimeMillis % TimeUnit.HOURS.toMillis(1)));
                        events.put(new JSONObject()
                                .put("type", HOME)
                                .put("time", format.format(time.getTime())));
                        weekendEvents.put(new JSONObject()
                                .put("type", HOME)
                                .put("time", format.format(time.getTime())));
                    }
                }


                // Each sorted event is appended to both lists after any midnight entries.
                for (JSONObject item : eventList) {
                    events.put(new JSONObject()
                            .put("type", item.optInt("type"))
                            .put("time", item.optString("time")));
                    if (item.optInt("type") == AWAY) {
                        weekendEvents.put(new JSONObject()
                                .put("type", HOME)
                                .put("time", item.optString("time")));
                    } else {
                        weekendEvents.put(new JSONObject()
                                .put("type", item.optInt("type"))
                                .put("time", item.optString("time")));
                    }
                    // A thermostat sleep period gets a HOME event eight hours after it starts, but
                    // only if that comes before the next event, or before 24:00 for the last
                    // event. Sleep at 23:00 fails this test (31:00 is not before 24:00), so its
                    // wake-up comes only from the midnight carry-over.
                    if (deviceType == Device.DeviceType.THERMOSTAT && item.optInt("type") == SLEEP) {
                        long currentTime, nextTime;
                        int index = eventList.indexOf(item);
                        //Time of the next event, or end of day when this is the last one
                        if (index + 1 < eventList.size()) {
                            // Times are parsed back from the "HH:mm:00" strings into milliseconds,
                            // ignoring the seconds field.
                            String[] startTimeComponents = eventList.get(index + 1).optString("time").split(":");
                            nextTime = TimeUnit.HOURS.toMillis(Integer.valueOf(startTimeComponents[0]));
                            nextTime += TimeUnit.MINUTES.toMillis(Integer.valueOf(startTimeComponents[1]));
                        } else {
                            // The last event is bounded by midnight, 24 h or 86 400 000 ms.
                            nextTime = TimeUnit.HOURS.toMillis(24);
                        }
                        String[] startTimeComponents = item.optString("time").split(":");
                        currentTime = TimeUnit.HOURS.toMillis(Integer.valueOf(startTimeComponents[0]));
                        currentTime += TimeUnit.MINUTES.toMillis(Integer.valueOf(startTimeComponents[1]));
                        if (currentTime + TimeUnit.HOURS.toMillis(8) < nextTime) {
                            time = Calendar.getInstance();
                            // The hour stays below 24 because the check above keeps currentTime +
                            // 8 h under 24:00. Adding 480 minutes leaves the minute unchanged:
                            // sleep at 02:30 is 150 minutes, (480 + 150) % 60 = 30, so the event
                            // is at 10:30.
                            time.set(Calendar.HOUR_OF_DAY, (int) (8 + TimeUnit.MILLISECONDS.toHours(currentTime)));
                            time.set(Calendar.MINUTE, (int) ((480 + TimeUnit.MILLISECONDS.toMinutes(currentTime)) % TimeUnit.HOURS.toMinutes(1)));
                            events.put(new JSONObject()
                                    .put("type", HOME)
                                    .put("time", format.format(time.getTime())));
                            weekendEvents.put(new JSONObject()
                                    .put("type", HOME)
                                    .put("time", format.format(time.getTime())));
                        }
                    }
                }

                // Keeps the first event, then each event that is strictly later than the entry
                // right before it in the raw list and whose type differs from the last kept one.
                // This drops out-of-order times and repeated states.
                JSONArray filteredWeekDayEvents = new JSONArray();
                // Index 0 always exists because the loop above added at least the home and away
                // events.
                filteredWeekDayEvents.put(events.getJSONObject(0));
                for (int i = 1; i < events.length(); i++) {
                    if (events.optJSONObject(i - 1).optString("time").compareTo(events.optJSONObject(i).optString("time")) < 0 &&
                            events.optJSONObject(i).optInt("type") != filteredWeekDayEvents.optJSONObject(filteredWeekDayEvents.length() - 1).optInt("type")
                    ) {
                        filteredWeekDayEvents.put(events.optJSONObject(i));
                    }
                }

                // For the weekend list this merges runs of HOME. The list 00:00 SLEEP, 07:00 HOME,
                // 08:00 HOME (was AWAY), 18:00 HOME, 23:00 SLEEP becomes 00:00 SLEEP, 07:00 HOME,
                // 23:00 SLEEP.
                JSONArray filteredWeekendEvents = new JSONArray();
                filteredWeekendEvents.put(weekendEvents.getJSONObject(0));
                for (int i = 1; i < weekendEvents.length(); i++) {
                    if (weekendEvents.optJSONObject(i - 1).optString("time").compareTo(weekendEvents.optJSONObject(i).optString("time")) < 0 &&
                            weekendEvents.optJSONObject(i).optInt("type") != filteredWeekendEvents.optJSONObject(filteredWeekendEvents.length() - 1).optInt("type")
                    ) {
                        filteredWeekendEvents.put(weekendEvents.optJSONObject(i));
                    }
                }
                //Assign that events to all days.
                JSONArray days = new JSONArray();
                // Days 0 to 4 get the weekday list and days 5 and 6 get the weekend list, under
                // the "scheduling" key that onCreate also checks in the server response.
                days.put(new JSONObject().put("day", 0).put("events", filteredWeekDayEvents));
                days.put(new JSONObject().put("day", 1).put("events", filteredWeekDayEvents));
                days.put(new JSONObject().put("day", 2).put("events", filteredWeekDayEvents));
                days.put(new JSONObject().put("day", 3).put("events", filteredWeekDayEvents));
                days.put(new JSONObject().put("day", 4).put("events", filteredWeekDayEvents));
                days.put(new JSONObject().put("day", 5).put("events", filteredWeekendEvents));
                days.put(new JSONObject().put("day", 6).put("events", filteredWeekendEvents));
                JSONObject params = new JSONObject();
                params.put("scheduling", days);


                schedule = new GeneratedSchedule(params);
                // The schedule is built on this worker thread, but the adapter and the dialog
                // shown by saveSchedule must be touched on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ProgramAdapter adapter = (ProgramAdapter) recyclerView.getAdapter();
                        adapter.program = schedule;
                        adapter.notifyDataSetChanged();
                        // Saving at once sends the generated week to the server and the device,
                        // and a ScheduleUpdater runnable then ends the activity.
                        saveSchedule(schedule);
                    }
                });
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back and Up both land here. Save sends the adapter's current program, and the activity
     * closes only when a ScheduleUpdater runnable finishes it. Discard closes at once without
     * saving. The prompt appears even when nothing was changed.
     */
    public final void displayedScheduleDiscard() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.advertise_update_thermostat_schedule))
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ProgramAdapter adapter = (ProgramAdapter) recyclerView.getAdapter();
                        saveSchedule(adapter.program);
                    }
                })
                .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create()
                .show();
    }


    /**
     * Blocks the calling thread until the picker answers. The semaphore starts with zero permits,
     * so acquire waits until ThermostatTimePickerRunnable, which gets the one-element array and
     * the semaphore, releases one. The array carries the picked value back across threads. Never
     * call this on the main thread, where the picker itself must run.
     */
    public final long readTimeMillis(int defHour, String message) throws InterruptedException {
        final long[] time = new long[1];
        Semaphore semaphore = new Semaphore(0, true);
        new Handler(Looper.getMainLooper()).post(new ThermostatTimePickerRunnable(this, message, defHour, time, semaphore));
        semaphore.acquire();
        return time[0];
    }


    /**
     * Shows a connecting dialog, then sends the schedule JSON plus the "uid" extra as request
     * "1001". When the server answers, UpdateScheduleTask pushes the same schedule to the device.
     * Nothing in this activity dismisses the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public final void saveSchedule(Schedule schedule) {
        ConnectingDialogFragment fragment = new ConnectingDialogFragment();
        fragment.prepare();
        fragment.show(getSupportFragmentManager(), "Loading");
        try {
            JSONObject params = schedule.toJson();
            params.put("uid", getIntent().getStringExtra("uid"));
            new UpdateScheduleTask(this, this, schedule).execute(Integer.toString(1001), params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_recycler_list);
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.recyclerView);
        // Pull-to-refresh on the list layout is switched off.
        findViewById(R.id.swipe_container).setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.program));
        }

        // The first-schedule wizard gets its own thread because readTimeMillis blocks. It runs
        // alongside the schedule request below.
        if (getIntent().hasExtra("first_schedule")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    generateInitialSchedule();
                }
            }).start();
        }

        try {
            // Loads the stored program with request "1000" for this uid. Success and every failure
            // path end with a list adapter set and the progress bar hidden.
            new ZalnovelApiTask(this) {

                @Override
                public void cacheLocationResponse(final String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        //A day without events blocks enabling automatic mode.
                        for (int i = 0; i < 7; i++) {
                            if (responseJson.getJSONArray("scheduling").getJSONObject(i).getJSONArray("events").length() == 0) {
                                scheduleEmpty = true;
                                break;
                            }
                        }

                        Schedule schedule = new Schedule();
                        // If fromJson rejects the response, a default schedule for the intent's
                        // device type is shown instead.
                        if (!schedule.fromJson(responseJson)) {
                            schedule = new Schedule((Device.DeviceType) getIntent().getSerializableExtra("type"));
                        }
                        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Moving Sunday to 8 and
                        // subtracting 2 gives Monday 0 through Sunday 6; for example, Wednesday 4
                        // becomes 2.
                        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        if (currentDay == 1) {
                            currentDay = 8;
                        }
                        recyclerView.setAdapter(new ProgramAdapter(
                                ZalnovelThermostatProgramActivity.this,
                                currentDay - 2,
                                getIntent().getStringExtra("uid"),
                                (Device.DeviceType) getIntent().getSerializableExtra("type"),
                                schedule));
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showFallbackSchedule();
                    }
                }

                @Override
                public void handleErrorResponse(String errorResponse) {
                    showFallbackSchedule();
                }

                @Override
                public void onRequestFailed() {
                    showFallbackSchedule();
                }
            }.execute(Integer.toString(1000), "uid", getIntent().getStringExtra("uid"));
        } catch (Exception e) {
            // Any exception while creating or starting the request shows an empty Schedule rather
            // than the device-type default.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (currentDay == 1) {
                currentDay = 8;
            }
            recyclerView.setAdapter(new ProgramAdapter(
                    ZalnovelThermostatProgramActivity.this,
                    currentDay - 1,
                    getIntent().getStringExtra("uid"),
                    (Device.DeviceType) getIntent().getSerializableExtra("type"),
                    new Schedule()));
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }


    /**
     * Used for JSON errors, error responses and failed requests. It shows the device-type default
     * schedule with the same day index as the success path.
     */
    private void showFallbackSchedule() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (currentDay == 1) {
            currentDay = 8;
        }
        recyclerView.setAdapter(new ProgramAdapter(
                ZalnovelThermostatProgramActivity.this,
                currentDay - 2,
                getIntent().getStringExtra("uid"),
                (Device.DeviceType) getIntent().getSerializableExtra("type"),
                new Schedule((Device.DeviceType) getIntent().getSerializableExtra("type"))));
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Request 700 returns an edited schedule as a JSON string in the "schedule" extra. On
     * RESULT_OK it replaces the adapter's program without saving it; other results are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 700: {
                if (resultCode == RESULT_OK) {
                    scheduleEdited = true;
                    try {
                        JSONObject object = new JSONObject(data.getStringExtra("schedule"));
                        Schedule schedule = new IntentSchedule(object);
                        ProgramAdapter adapter = (ProgramAdapter) recyclerView.getAdapter();
                        adapter.program = schedule;
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Back never closes the activity directly; it shows the save-or-discard prompt.
     */
    @Override
    public final void onBackPressed() {
        displayedScheduleDiscard();
    }

    /**
     * The first menu item's title follows the stored "thermostat_automatic" column: 1 offers
     * disabling, and any other value offers enabling. With no matching row the inflated title
     * stays.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_auto_menu, menu);
        Cursor cursor = DatabaseHelper
                .getInstance(this)
                .getReadableDatabase()
                .query("device",
                        new String[]{"thermostat_automatic"},
                        "uid=?",
                        new String[]{getIntent().getStringExtra("uid")},
                        null,
                        null,
                        null,
                        "1");
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            if (cursor.getInt(0) == 1) {
                menu.getItem(0).setTitle(getString(R.string.action_disable));
            } else {
                menu.getItem(0).setTitle(getString(R.string.action_enable));
            }
        }
        cursor.close();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_schedule_enable) {
            // A spinner stands in for the item until the activity finishes or a failure path
            // clears it.
            item.setActionView(new ProgressBar(this));
            Cursor cursor = DatabaseHelper.getInstance(this).getReadableDatabase().query("device",
                    null,
                    "uid=?",
                    new String[]{getIntent().getStringExtra("uid")},
                    null,
                    null,
                    null,
                    "1");

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    final Device device = Device.parseCursor(cursor);
                    // Already automatic: mode 1 is sent on a worker thread and the activity
                    // closes. On failure only the spinner is removed, on the main thread.
                    if (device.thermostatAutomatic) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    device.setMode(ZalnovelThermostatProgramActivity.this, 1);
                                    // Disabling finishes without setting a result, unlike enabling
                                    // below.
                                    finish();
                                } catch (FailureDeviceActionException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setActionView(null);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        ProgramAdapter adapter = (ProgramAdapter) recyclerView.getAdapter();
                        Schedule schedule = adapter.program;
                        // Enabling needs at least one event and no empty day in the server
                        // schedule. scheduleEmpty reflects only the schedule loaded in onCreate.
                        if (schedule.countEvents() != 0 && !scheduleEmpty) {
                            // An edited program is saved instead of switching mode. The save ends
                            // the activity through ScheduleUpdater, so mode 2 is not sent on this
                            // tap.
                            if (scheduleEdited) {
                                saveSchedule(schedule);
                                return true;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Mode 2 is sent off the main thread, and success returns
                                        // RESULT_OK to the caller.
                                        device.setMode(ZalnovelThermostatProgramActivity.this, 2);
                                        setResult(RESULT_OK);
                                        finish();
                                    } catch (FailureDeviceActionException e) {
                                        e.printStackTrace();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                item.setActionView(null);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            // Without events the user sees an error dialog, the spinner is removed
                            // and the tap is reported as not handled.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.error_enable_auto_without_schedule));
                            builder.setPositiveButton(getString(android.R.string.ok), new NoOpClickListener());
                            builder.create().show();
                            item.setActionView(null);
                            return false;
                        }
                    }
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return true;
        } else if (itemId == android.R.id.home) {
            displayedScheduleDiscard();
            return true;
        }
        return false;
    }
}
