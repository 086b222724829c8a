package com.sylemex.zalnovel.reservations;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import app.data.Reservation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.reservations.tasks.ReservationContext;
import app.reservations.tasks.ReservationsAdapter;
import app.reservations.tasks.ReservationsListSetup;

/**
 * Lists the reservations of one block of a room's day ("day", "begin", "end", "reservations",
 * "config" extras). Reservations of a block that has not begun yet can be cancelled; the
 * remaining list is returned as the result.
 */
public class ReservationsListActivity extends ZalnovelActivity implements ReservationContext {

    public ReservationsListSetup presenter;
    public ListView listView;
    public TextView timeText;
    public View emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reservations_list);
        super.onCreate(savedInstanceState);

        this.listView = findViewById(R.id.listView);
        this.timeText = findViewById(R.id.textTime);
        this.emptyLayout = findViewById(R.id.layoutEmptyList);
        // A transparent selector leaves rows without a press highlight. The transparent cache hint
        // keeps the list background from turning solid while scrolling.
        this.listView.setSelector(android.R.color.transparent);
        this.listView.setCacheColorHint(getColor(android.R.color.transparent));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.reservations_list_title));
        }

        // The presenter reads the extras and calls showReservationList.
        this.presenter = new ReservationsListSetup(this);
    }

    /**
     * Shows the block's time range and its reservations; cancellable when the block begins later.
     */
    public final void showReservationList(Calendar begin, Calendar end, ArrayList<Reservation> reservations, boolean cancellable) {
        // The range is formatted in the location's time zone, not the phone's, so the hours match
        // the room's clock. An unknown zone id falls back to GMT in TimeZone.getTimeZone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));
        this.timeText.setText(format.format(begin.getTime()) + " - " + format.format(end.getTime()));
        // A null list and an empty list both show the empty layout. The adapter still gets a list,
        // never null.
        boolean empty = reservations == null || reservations.isEmpty();
        this.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        this.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.listView.setAdapter(new ReservationsAdapter(this,
                reservations != null ? reservations : new ArrayList<>(), cancellable));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
