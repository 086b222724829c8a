package app.reservations.tasks;

import android.widget.Toast;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Validates and applies the schedule settings edited in the reservation configuration screen.
 */
public final class ReservationConfigController {

    public final ReservationConfigService dialogHelper;

    public final ReservationHost activity;

    /**
     * Schedule settings being edited.
     */
    public RoomSchedule settings;

    public Room room;

    /**
     * Whether an existing configuration is being edited.
     */
    public boolean editing;

    public ReservationConfigController(ReservationHost host) {
        dialogHelper = new ReservationConfigService();
        activity = host;
    }

    /**
     * Check if the interval between two times is valid according to settings, showing an error
     * message when it is not.
     * <p>
     * When begin is not before end, end is moved to the next day. Verifies that:
     * <ul>
     * <li>The interval is not negative</li>
     * <li>The interval is not shorter than the block minutes</li>
     * <li>The interval is not shorter than the limit minutes</li>
     * <li>The interval is a multiple of the block minutes</li>
     * </ul>
     *
     * @param begin First date.
     * @param end   Second date.
     * @return True if it is, false if not.
     */
    public final boolean validateTimeRange(Calendar begin, Calendar end) {
        // A missing time cannot form a range, so it is rejected without showing any message.
        if (begin == null || end == null) {
            return false;
        }

        int messageId;
        // An equal or earlier end is read as the next day, e.g. 22:00 to 02:00 becomes a 240
        // minute range. This mutates the caller's end calendar.
        if (begin.compareTo(end) >= 0)
            end.add(Calendar.DAY_OF_MONTH, 1);

        // diff on minutes
        long differenceInMillis = end.getTimeInMillis() - begin.getTimeInMillis();
        // Truncates to whole minutes, so a difference of 89 minutes 59 seconds counts as 89.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);

        // The checks are ordered so that only the first failing rule is reported to the user.
        if (differenceInMillis < 0L) {
            messageId = R.string.reservations_room_config_error_begin_is_smaller_than_end;
        } else if (minutes < settings.blockMinutes) {
            messageId = R.string.reservations_room_config_error_block_minutes_too_big;
        } else if (minutes < settings.limitMinutes) {
            messageId = R.string.reservations_room_config_error_limit_minutes_too_big;
        } else if (minutes % settings.blockMinutes != 0L) {
            messageId = R.string.reservations_room_config_error_interval_is_not_multiple_of_block_minutes;
        } else return true;
        ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) this.activity;
        Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * A null argument leaves that day's current value unchanged, and the views are refreshed even
     * when every argument is null.
     */
    public final void applyChanges(Boolean monday, Boolean tuesday, Boolean wednesday,
                                   Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday) {
        if (monday != null)
            settings.monday = monday;
        if (tuesday != null)
            settings.tuesday = tuesday;
        if (wednesday != null)
            settings.wednesday = wednesday;
        if (thursday != null)
            settings.thursday = thursday;
        if (friday != null)
            settings.friday = friday;
        if (saturday != null)
            settings.saturday = saturday;
        if (sunday != null)
            settings.sunday = sunday;
        ((ReservationConfigCreationActivity)activity).refreshViews(this.settings, editing);
    }
}
