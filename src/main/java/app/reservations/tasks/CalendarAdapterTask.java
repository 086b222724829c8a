package app.reservations.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import database.CalendarUtils;

/**
 * Presenter of the reservation calendar of one room (Z.reservations.ReservationsCalendarActivity):
 * the shown day (today at first), the room's schedule from the "room_configuration" extra, and the
 * loading of the day's reservations, which ends on the main thread in the screen's
 * showReservationsForDay through DeviceActionTask(0, this, readOnly).
 */
public final class CalendarAdapterTask {

    /** The screen, under the names its callers use. */
    public final CalendarCallbackHost host;
    public final CalendarCallbackHost activity;
    public final CalendarCallbackHost view;

    /** The shown day, in the location's time zone; moved in place by the day buttons and the picker. */
    public final Calendar calendar;

    /** The room's reservation schedule ("room_configuration"); config is the same object. */
    public final RoomSchedule schedule;
    public final RoomSchedule config;

    /** The reservation calls (list, create). */
    public final ReservationApi reservations;

    /** Whether the user already holds a pending reservation of this room. */
    public boolean hasPending;

    /** Result of the last load, read by DeviceActionTask(0) on the main thread. */
    public ArrayList loadedReservations;
    public Calendar loadedDay;
    public boolean loaded;

    public CalendarAdapterTask(CalendarCallbackHost host) {
        this.host = host;
        this.activity = host;
        this.view = host;
        // The host must itself be a Context; any other implementation fails here with a
        // ClassCastException.
        Context context = (Context) host;
        this.calendar = CalendarUtils.getNow(context);
        this.reservations = new ReservationApi();
        RoomSchedule roomSchedule = new RoomSchedule();
        // With a host that is not an Activity, or no intent, the schedule stays a blank
        // RoomSchedule and hasPending stays false.
        Intent intent = host instanceof android.app.Activity ? ((android.app.Activity) host).getIntent() : null;
        if (intent != null) {
            String configJson = intent.getStringExtra("room_configuration");
            if (configJson != null) {
                try {
                    roomSchedule.fromJson(new JSONObject(configJson));
                } catch (JSONException e) {
                    // Bad JSON is only logged; the presenter goes on with the schedule as fromJson
                    // left it.
                    e.printStackTrace();
                }
            }
            this.hasPending = intent.getBooleanExtra("has_pending_reservation", false);
        }
        this.schedule = roomSchedule;
        this.config = roomSchedule;
    }

    /** Loads the reservations of the shown day off the main thread. */
    public final void loadReservations() {
        // A copy, so the day buttons can move the calendar while this load still fetches the day
        // it started with.
        final Calendar day = (Calendar) this.calendar.clone();
        new Thread(() -> load(day)).start();
    }

    /** Same as loadReservations (after a date was picked). */
    public final void refresh() {
        loadReservations();
    }

    /** True when the day is one of the schedule's excluded days or not one of its weekdays. */
    final boolean isExcluded(Calendar day) {
        // Days match by their yyyy-MM-dd text, so the time of day inside an excluded timestamp
        // does not matter.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        dayFormat.setTimeZone(day.getTimeZone());
        String shown = dayFormat.format(day.getTime());
        if (schedule.excludedDays != null) {
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (long excluded : schedule.excludedDays) {
                if (shown.equals(localFormat.format(new java.util.Date(excluded))))
                    return true;
            }
        }
        // Only Sunday reaches the default branch.
        switch (day.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return !schedule.monday;
            case Calendar.TUESDAY:
                return !schedule.tuesday;
            case Calendar.WEDNESDAY:
                return !schedule.wednesday;
            case Calendar.THURSDAY:
                return !schedule.thursday;
            case Calendar.FRIDAY:
                return !schedule.friday;
            case Calendar.SATURDAY:
                return !schedule.saturday;
            default:
                return !schedule.sunday;
        }
    }

    final void load(Calendar day) {
        Handler main = new Handler(Looper.getMainLooper());
        // An excluded day is never requested from the server; the screen gets message 0 instead.
        if (isExcluded(day)) {
            main.post(new CalendarMessageTask((ErrorCallback) host, 0));
            return;
        }
        // The range runs from midnight of the shown day to the next midnight; adding to
        // DAY_OF_YEAR carries into the next month or year.
        Calendar begin = (Calendar) day.clone();
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.DAY_OF_YEAR, 1);
        // Bounds go out in UTC with the space already written as %20; at UTC+2, local midnight is
        // sent as 22:00 of the day before.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            ArrayList list = reservations.listReservations((Context) host, schedule.roomUid,
                    utc.format(begin.getTime()), utc.format(end.getTime()));
            // Stored before the post, so DeviceActionTask finds them when it runs.
            this.loadedReservations = list;
            this.loadedDay = day;
            this.loaded = true;
            // A day that already ended can only be looked at.
            Calendar now = CalendarUtils.getNow((Context) host);
            // end is the next midnight, so today stays editable until the day is over.
            boolean readOnly = end.before(now);
            main.post(new DeviceActionTask(0, this, readOnly));
        } catch (LocationManager.RoomNotExistsException e) {
            // On failure the previous loaded fields are kept and only an error toast is posted.
            e.printStackTrace();
            main.post(new CalendarRoomErrorToastTask((ErrorCallback) host, 0));
        } catch (ReservationManager.UnknownErrorException e) {
            e.printStackTrace();
            main.post(new CalendarErrorToastTask((ErrorCallback) host, 0));
        }
    }
}
