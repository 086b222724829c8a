package app.invitations;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.utils.ui.ProgramGraphicView;
import com.sylemex.sentiolibrary.models.Invitation;

import java.util.ArrayList;

/**
 * Main-thread step of SchedulePresenter.refreshView: hands the schedule's dates, the shown day
 * and that day's time slots to the schedule list and redraws it.
 */
public final class ScheduleViewUpdate implements Runnable {

    public final InvitationScheduleActivity activity;
    public final String begin;
    public final String end;
    public final Invitation.TimeSlot.Weekday day;
    public final ArrayList<ProgramGraphicView.TimeSlot> slots;

    public ScheduleViewUpdate(InvitationScheduleActivity activity, String begin, String end,
                              Invitation.TimeSlot.Weekday day, ArrayList<ProgramGraphicView.TimeSlot> slots) {
        this.activity = activity;
        this.begin = begin;
        this.end = end;
        this.day = day;
        this.slots = slots;
    }

    @Override
    public final void run() {
        ScheduleAdapter adapter = (ScheduleAdapter) this.activity.recyclerView.getAdapter();
        // With no adapter attached, the update is dropped and nothing retries it.
        if (adapter == null) {
            return;
        }
        adapter.startDate = this.begin;
        adapter.endDate = this.end;
        adapter.currentDay = this.day;
        // A schedule without slots (null) shows the weekly switch off and no day rows.
        adapter.slots = this.slots;
        // The whole list is refreshed because the dates, the day and the slots can all change at
        // once. A plain day change redraws only rows 3 and 4.
        adapter.notifyDataSetChanged();
    }
}
