package com.sylemex.zalnovel.reservations;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import app.data.Reservation;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.callbacks.ActionClickListener3;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.CalendarCallbackHost;
import app.reservations.tasks.DatePickerDateSetListener;
import app.reservations.tasks.ErrorCallback;
import app.reservations.tasks.ReservationBlocksAdapter;

/**
 * Shows one day of a room's reservation schedule as blocks that can be booked or cancelled. The
 * day is changed with the previous/next arrows or a date picker. Started by RoomClickListener with
 * the "room" and "room_configuration" JSON strings and "has_pending_reservation".
 */
public class ReservationsCalendarActivity extends ZalnovelActivity implements CalendarCallbackHost, ErrorCallback {

    // Request code of the list of reservations of one block (ActionClickListener4 case 5).
    public static final int REQUEST_RESERVATIONS_LIST = 2;
    // Request code of the room's schedule, opened for editing or removal from the menu.
    public static final int REQUEST_ROOM_CONFIGURATION = 3;

    public CalendarAdapterTask presenter;
    public ListView listView;
    public TextView invalidDayText;
    public TextView dateText;
    public ProgressBar progressBar;

    /**
     * Opens a date picker on the shown day; the picked day is shown and loaded by
     * {@link DatePickerDateSetListener}.
     */
    public static final class DatePickerClickListener implements View.OnClickListener {
        public final ReservationsCalendarActivity activity;

        public DatePickerClickListener(ReservationsCalendarActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // The picker opens on the shown day. Calendar.MONTH is zero-based, as DatePickerDialog
            // expects.
            Calendar calendar = this.activity.presenter.calendar;
            new DatePickerDialog(this.activity, new DatePickerDateSetListener(this),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reservations_calendar);
        super.onCreate(savedInstanceState);

        this.listView = findViewById(R.id.listView);
        this.invalidDayText = findViewById(R.id.textInvalidDay);
        this.dateText = findViewById(R.id.textDate);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        this.listView.setSelector(android.R.color.transparent);
        this.listView.setCacheColorHint(getColor(android.R.color.transparent));

        String title = getString(R.string.reservations_calendar_title);
        String roomJson = getIntent().getStringExtra("room");
        // A missing or unreadable room keeps the generic title.
        if (roomJson != null) {
            try {
                Room room = new Room();
                room.readFromJson(new JSONObject(roomJson));
                // A room without a name also keeps the generic title.
                if (room.name != null) {
                    title = room.name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        this.presenter = new CalendarAdapterTask(this);

        ImageView previousDay = findViewById(R.id.btnPreviousDay);
        ImageView nextDay = findViewById(R.id.btnNextDay);
        // The order is: move the day, redraw the header (which clears the list and shows
        // progress), then load. DAY_OF_YEAR arithmetic crosses month and year ends; for example,
        // the first of a month minus one day is the last day of the month before.
        previousDay.setOnClickListener(v -> {
            this.presenter.calendar.add(Calendar.DAY_OF_YEAR, -1);
            showDate(this.presenter.calendar);
            this.presenter.loadReservations();
        });
        nextDay.setOnClickListener(new ActionClickListener3(8, this));
        this.dateText.setOnClickListener(new DatePickerClickListener(this));

        showDate(this.presenter.calendar);
        this.presenter.loadReservations();
    }

    /**
     * Writes the shown day in the header, in the location's time zone.
     */
    public final void showDate(Calendar calendar) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        // The header follows the location's zone, not the device's. An unknown zone id gives GMT.
        format.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));
        this.dateText.setText(format.format(calendar.getTime()));
        // The previous day's blocks are cleared and progress is shown until showReservationsForDay
        // runs. Every caller must therefore start a load afterwards, or the progress bar stays.
        this.listView.setAdapter(null);
        this.invalidDayText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The day picked in the date picker.
     */
    public final void showSelectedDate(Calendar calendar) {
        // This only redraws the header; the load is started by the date listener.
        showDate(calendar);
    }

    /**
     * Shows the day's blocks built from the room's schedule and its reservations. hasPending marks
     * that the user already holds a reservation of this room; readOnly hides booking.
     */
    public final void showReservationsForDay(ArrayList reservations, boolean hasPending, boolean readOnly,
                                             Calendar day, RoomSchedule schedule, boolean loaded) {
        // A partial result (loaded false) draws the blocks but keeps the progress bar shown.
        if (loaded) {
            this.progressBar.setVisibility(View.GONE);
        }
        this.invalidDayText.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        // A null list draws the blocks from the schedule alone, with no reservations.
        ArrayList<Reservation> slots = reservations != null ? reservations : new ArrayList<>();
        ReservationBlocksAdapter adapter = new ReservationBlocksAdapter(this, schedule, day, slots);
        adapter.hasPending = hasPending;
        adapter.readOnly = readOnly;
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reservation cancelled in the block's list: the day is loaded again.
        if (requestCode == REQUEST_RESERVATIONS_LIST && resultCode == RESULT_OK) {
            showDate(this.presenter.calendar);
            this.presenter.loadReservations();
        }
        // An updated schedule is shown at once; a removed one leaves nothing to book here.
        if (requestCode == REQUEST_ROOM_CONFIGURATION && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("room_configuration")) {
                // The new schedule is written into this activity's intent because recreate builds
                // the screen again from that same intent.
                getIntent().putExtra("room_configuration", data.getStringExtra("room_configuration"));
                recreate();
            } else {
                // Without the extra the schedule was removed, so this screen closes.
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reservations_calendar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The room's schedule opens in its editor with the extras this screen was started with.
        if (item.getItemId() == R.id.action_room_settings) {
            Intent edit = new Intent(this, ReservationConfigCreationActivity.class);
            // Both extras are passed on as this screen received them, still as JSON strings.
            edit.putExtra("room", getIntent().getStringExtra("room"));
            edit.putExtra("room_configuration", getIntent().getStringExtra("room_configuration"));
            startActivityForResult(edit, REQUEST_ROOM_CONFIGURATION);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
