/*
 * Opens the next screen when a room row is tapped: a room with a configuration goes to the
 * reservations calendar, with the room, configuration and a pending-reservation flag as extras,
 * and a room without one goes to configuration creation with only the room.
 */
package app.reservations.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.data.Reservation;

import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

public final class RoomClickListener implements View.OnClickListener {
    public final RoomListAdapter adapter;

    public final RoomSchedule configuration;

    public final Room room;

    public final Reservation reservation;

    public RoomClickListener(RoomListAdapter adapter, RoomSchedule configuration, Room room, Reservation reservation) {
        this.adapter = adapter;
        this.configuration = configuration;
        this.room = room;
        this.reservation = reservation;
    }

    @Override
    public void onClick(View view) {
        // The adapter's context is cast to ZalnovelActivity in getView, so it is an activity and
        // startActivity needs no new-task flag.
        Context context = adapter.context;
        RoomSchedule configuration = this.configuration;
        Room room = this.room;
        if (configuration != null) {
            Intent intent = new Intent(context, ReservationsCalendarActivity.class);
            // Room and configuration travel as JSON strings under these keys, which the target
            // activities must read back by the same names.
            intent.putExtra("room", room.toJson().toString());
            intent.putExtra("room_configuration", configuration.toJson().toString());
            intent.putExtra("has_pending_reservation", reservation != null);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ReservationConfigCreationActivity.class);
            intent.putExtra("room", room.toJson().toString());
            context.startActivity(intent);
        }
    }
}
