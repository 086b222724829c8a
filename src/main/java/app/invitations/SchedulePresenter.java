/*
 * Edits a weekly time-slot schedule one weekday at a time. The constructor picks today's weekday,
 * takes the schedule from the view's launching intent or starts an all-day one, and draws it.
 * addTimeRange checks a new HH:mm range against the current day's slots and, when it is accepted,
 * replaces the slot array and redraws; refreshView collects that day's slots and posts the update
 * to the main thread. The view must be an InvitationScheduleActivity, since it is cast both to
 * ZalnovelActivity and to InvitationScheduleActivity.
 */
package app.invitations;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.ProgramGraphicView;
import com.sylemex.sentiolibrary.models.Invitation;

import java.util.Calendar;
import java.util.Collections;

public final class SchedulePresenter {

    /**
     * Default for a schedule that is not passed in: all day, periodType 1 and no slots.
     */
    public static final class NewSchedule extends Invitation {

        public NewSchedule() {
            super();
            this.allDay = true;
            this.periodType = 1;
        }
    }

    public final Invitation schedule;
    /**
     * Weekday whose slots are edited and shown; it starts as today in the device's default time
     * zone.
     */
    public Invitation.TimeSlot.Weekday day;

    public final ScheduleView view;


    public SchedulePresenter(@NonNull final ScheduleView view) {
        super();
        this.view = view;
        final String dayName;
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps the Calendar day constants to Weekday enum names; each DAY_OF_WEEK value has a
        // case.
        dayName = switch (day) {
            case Calendar.MONDAY -> "MONDAY";
            case Calendar.TUESDAY -> "TUESDAY";
            case Calendar.WEDNESDAY -> "WEDNESDAY";
            case Calendar.THURSDAY -> "THURSDAY";
            case Calendar.FRIDAY -> "FRIDAY";
            case Calendar.SATURDAY -> "SATURDAY";
            case Calendar.SUNDAY -> "SUNDAY";
            default -> null;
        };
        this.day = Invitation.TimeSlot.Weekday.valueOf(dayName);
        // The view must be a ZalnovelActivity, because the schedule is read from its intent.
        final var intent = ((ZalnovelActivity) view).getIntent();
        if (intent.hasExtra("schedule")) {
            this.schedule = intent.getParcelableExtra("schedule");
        } else {
            this.schedule = new NewSchedule();
        }
        this.refreshView();
    }

    /**
     * Adds a slot on the current day, keeping the existing slots. A start after the end, a parse
     * failure or an overlap on that day shows an alert and leaves the schedule unchanged.
     */
    public final void addTimeRange(
            @NonNull final String rangeStart,
            @NonNull final String rangeEnd
    ) {
        final var data = new java.util.ArrayList<Invitation.TimeSlot>();
        // A copy of the existing slots, so the schedule stays unchanged when the range is
        // rejected.
        if (this.schedule.timeSlots != null) Collections.addAll(data, this.schedule.timeSlots);
        try {
            // Both times parse onto the same base day in the default zone, so Calendar order
            // equals clock order.
            final var dateFormat = new java.text.SimpleDateFormat("HH:mm");
            final var startCal = Calendar.getInstance();
            startCal.setTime(dateFormat.parse(rangeStart));
            final var endCal = Calendar.getInstance();
            endCal.setTime(dateFormat.parse(rangeEnd));
            // Equal start and end pass this check; the formatter shows such a slot as all day.
            if (startCal.after(endCal)) throw new ScheduleConflictException();
            for (final var slot : data) {
                final var dStartCal = Calendar.getInstance();
                dStartCal.setTime(dateFormat.parse(slot.startTime));
                final var dEndCal = Calendar.getInstance();
                dEndCal.setTime(dateFormat.parse(slot.endTime));
                // reject a range that overlaps an existing slot of the same day
                if (!slot.weekday.equals(this.day) || startCal.after(dEndCal) | endCal.before(dStartCal)) continue;
                throw new ScheduleConflictException();
            }
            // The new slot is appended last and tagged with the weekday being edited.
            data.add(new Invitation.TimeSlot() {
                {
                    this.startTime = rangeStart;
                    this.endTime = rangeEnd;
                    this.weekday = SchedulePresenter.this.day;
                }
            });
            this.schedule.timeSlots = data.toArray(new Invitation.TimeSlot[0]);
            this.refreshView();
        } catch (final java.text.ParseException | ScheduleConflictException e) {
            // A parse failure in any existing slot, on any day, ends here too, so no range can be
            // added while such a slot remains.
            e.printStackTrace();
            final Context context = (InvitationScheduleActivity) this.view;
            new AlertDialog.Builder(context).setMessage(context.getString(R.string.invalid_time_selected))
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogClickListener(0)).show();
        }
    }


    /**
     * Passes a null list when the schedule has no slots and an empty list when none falls on the
     * current day; a slot that fails to parse is logged and left out.
     */
    public final void refreshView() {
        java.util.ArrayList<ProgramGraphicView.TimeSlot> timeSlots = null;
        if (this.schedule.timeSlots != null) {
            timeSlots = new java.util.ArrayList<>();
            for (final var slot : this.schedule.timeSlots) {
                if (slot.weekday.equals(this.day)) {
                    try {
                        timeSlots.add(
                                ProgramGraphicView.TimeSlot.create(
                                        1,
                                        slot.startTime,
                                        slot.endTime
                                )
                        );
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Posted to the main looper so refreshView can run from any thread; the schedule's begin
        // and end and the current day go with the slots.
        new Handler(Looper.getMainLooper()).post(new ScheduleViewUpdate(
                (InvitationScheduleActivity) this.view,
                this.schedule.begin,
                this.schedule.end,
                this.day,
                timeSlots
        ));
    }


    /**
     * Thrown inside addTimeRange for an inverted or overlapping range and caught there to show the
     * alert.
     */
    public static final class ScheduleConflictException extends Exception {
    }
}
