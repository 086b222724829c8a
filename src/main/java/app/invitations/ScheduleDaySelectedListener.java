package app.invitations;

import com.sylemex.zalnovel.utils.ui.WeekdayChooserView;
import com.sylemex.sentiolibrary.models.Invitation;

/**
 * Day chooser of the schedule list: the chosen day becomes the list's current day and the graph
 * and all-day rows are redrawn for it.
 */
public final class ScheduleDaySelectedListener extends WeekdayChooserView.OnDaySelectedListener {

    public final ScheduleAdapter outer;

    public ScheduleDaySelectedListener(ScheduleAdapter outer) {
        this.outer = outer;
    }

    /**
     * Called on a day tap. Only the current day changes; the list's start and end dates and its
     * slots stay as they are.
     */
    public void onDaySelected(int index) {
        // The chooser index is shifted by one to map into Weekday values, so index 6 would
        // go past Sunday.
        this.outer.currentDay = Invitation.TimeSlot.Weekday.values()[index + 1];
        // Only rows 3 and 4, the graph and all-day rows, are rebound when the day changes.
        this.outer.notifyItemRangeChanged(3, 2);
    }
}
