/*
 * Reads the selected day, slot begin and end, its reservations and the room config from the
 * activity's intent, moves the config's start and end calendars onto that day, works out whether
 * the slot still lies ahead today, and asks the ReservationsListActivity to show the list.
 */
package app.reservations.tasks;

import android.content.Context;
import android.content.Intent;

import app.data.Reservation;

import com.sylemex.zalnovel.reservations.ReservationsListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import database.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;

public final class ReservationsListSetup {
    public final Calendar day;

    public final Calendar begin;

    public final Calendar end;

    public final boolean beginsAfterNow;

    public final ArrayList<Reservation> reservations;

    public final ReservationTask holder;

    public final ReservationContext activity;

    public ReservationsListSetup(ReservationContext activity) {
        this.activity = activity;
        holder = new ReservationTask();

        // The activity must also be a ZalnovelActivity, a Context and a ReservationsListActivity;
        // the day and config extras must be present, or the calls below throw
        // NullPointerException.
        Intent intent = ((ZalnovelActivity) activity).getIntent();
        day = (Calendar) intent.getSerializableExtra("day");
        begin = (Calendar) intent.getSerializableExtra("begin");
        end = (Calendar) intent.getSerializableExtra("end");
        reservations = intent.getParcelableArrayListExtra("reservations");
        RoomSchedule config = (RoomSchedule) intent.getParcelableExtra("config");

        Context c = (Context) activity;
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so only the date changes
        // and the time of day stays.
        config.startCalendar(c).set(day.get(1), day.get(2), day.get(5));
        config.endCalendar(c).set(day.get(1), day.get(2), day.get(5));
        Calendar todayCalendar = CalendarUtils.getCurrentCalendar(c);
        boolean beginsAfterNow = false;
        // Only DAY_OF_YEAR is compared; on any other day beginsAfterNow stays false.
        if (todayCalendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
            beginsAfterNow = begin.after(todayCalendar);
        }
        this.beginsAfterNow = beginsAfterNow;

        ((ReservationsListActivity) activity).showReservationList(begin, end, reservations, beginsAfterNow);
    }
}
