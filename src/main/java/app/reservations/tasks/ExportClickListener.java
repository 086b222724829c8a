/*
 * Builds a new reservation for the tapped block and hands it to a background task. The current
 * user and the adapter's room fill the ids, and the block's begin and end become UTC text. The
 * work starts on its own thread, so the click returns at once.
 */
package app.reservations.tasks;

import android.content.Context;
import android.view.View;

import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.actions.ActionTask;
import app.data.Reservation;
import app.data.User;
import database.CalendarUtils;

public final class ExportClickListener implements View.OnClickListener {
    public final ReservationBlocksAdapter adapter;
    public final Context context;
    public final ReservationBlocksAdapter.ReservationBlock block;

    public ExportClickListener(
        Context context,
        ReservationBlocksAdapter.ReservationBlock block,
        ReservationBlocksAdapter adapter
    ) {
        this.adapter = adapter;
        this.context = context;
        this.block = block;
    }

    @Override
    public final void onClick(View view) {
        ReservationBlocksAdapter adapter = this.adapter;

        Reservation reservation = new Reservation();
        reservation.userUid = User.getUid(context);
        reservation.roomUid = adapter.room.roomUid;

        ReservationBlocksAdapter.ReservationBlock block = this.block;
        Context context = this.context;
        {
            // Each end goes through CalendarUtils.toTimeZone with the reservation's time zone and
            // is then formatted in UTC as "yyyy-MM-dd HH:mm:ss"; the next block repeats this with
            // block.end.
            TimeZone tz = reservation.getTimeZone(context);
            Calendar begin = CalendarUtils.toTimeZone(block.begin, tz);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            reservation.begin = fmt.format(begin.getTime());
        }
        {
            TimeZone tz = reservation.getTimeZone(context);
            Calendar end = CalendarUtils.toTimeZone(block.end, tz);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            reservation.end = fmt.format(end.getTime());
        }

        // adapter.host must be a ReservationsCalendarActivity; its presenter is passed to the task
        // together with the reservation.
        CalendarAdapterTask presenter =
            ((ReservationsCalendarActivity) adapter.host).presenter;
        Thread t = new Thread(new ActionTask(21, presenter, reservation));
        t.start();
    }
}
