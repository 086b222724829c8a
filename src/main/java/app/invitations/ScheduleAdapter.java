/*
 * Drives the invitation schedule list. Fixed rows come first: the temporary range, the weekly
 * switch, the day chooser, the day graph and the all-day switch. One row per time slot and an add
 * button follow, and both are left out when the day is all day. Counts and view types are derived
 * from slots, and each bind reads the adapter's fields, so the owner must set startDate, endDate,
 * slots and currentDay and then notify the adapter for rows to change. Row controls get listeners
 * that act on this adapter or its ScheduleView.
 */
package app.invitations;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.ProgramGraphicView;
import com.sylemex.zalnovel.utils.ui.WeekdayChooserView;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.callbacks.ActionClickListener;
import app.callbacks.ActionClickListener3;
import app.callbacks.CheckedChangeListener;
import app.callbacks.ClickDispatcher;
import app.callbacks.ToggleCheckListener2;
import app.listeners.DialogClickListener;

public final class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owner screen; the constructor treats it as a ZalnovelActivity to read the accent colour, and
     * SwitchCheckedListener casts it to InvitationScheduleActivity.
     */
    public final ScheduleView activity;
    public final int accentColor;
    /**
     * Thumb tint shared by the three switches this adapter binds; built once so every bind reuses
     * the same state list.
     */
    public final ColorStateList switchTint;
    /**
     * Day shown by the chooser and the graph title; it must be non-null whenever the weekdays or
     * graph rows are bound, since the title switch reads its ordinal.
     */
    public Invitation.TimeSlot.Weekday currentDay;
    /**
     * Time slots of the current day; null means the weekly schedule is off, which shrinks the list
     * to two rows and leaves the weekly switch unchecked.
     */
    public ArrayList<ProgramGraphicView.TimeSlot> slots;
    /**
     * Range limits as UTC text in yyyy-MM-dd HH:mm:ss; a null endDate means the temporary range is
     * off, and a value that fails to parse is shown as now or forever.
     */
    public String startDate;
    public String endDate;

    public ScheduleAdapter(ScheduleView scheduleView) {
        this.activity = scheduleView;
        this.accentColor = ((ZalnovelActivity) scheduleView).getAccentColor();
        // The first colour pairs with the first state set and the accent colour with the second.
        this.switchTint = new ColorStateList(new int[][]{new int[]{-16842912}, new int[]{16842912}}, new int[]{-7829368, this.accentColor});
    }

    /**
     * Examples: slots null gives 2 rows. One slot from 00:00 to 23:59 gives 5 rows ending in the
     * all-day switch. Two ordinary slots give 2 + 6 = 8 rows, namely five fixed rows, two block
     * rows and the add button. An empty list gives 6.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        ArrayList<ProgramGraphicView.TimeSlot> arrayList = this.slots;
        if (arrayList == null) {
            return 2;
        }
        // Only a single slot spanning exactly 00:00 to 23:59 counts as all day; the same test sets
        // the all-day switch in onBindViewHolder, so the two must stay in step.
        if (arrayList.size() == 1 && this.slots.get(0).start.equals("00:00") && this.slots.get(0).end.equals("23:59")) {
            return 5;
        }
        return this.slots.size() + 4 + 2;
    }

    /**
     * Positions 0 to 3 map straight to types 0 to 3, and position 4 maps to the all-day type 6.
     * After that, the last position is the add button (5) and anything between is a block (4). In
     * the all-day list of 5 rows, position 4 is caught by the earlier test, so no add button
     * appears.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        if (i == 3) {
            return 3;
        }
        if (i == 4) {
            return 6;
        }
        if (i == getItemCount() - 1) {
            return 5;
        }
        return 4;
    }

    /**
     * Picks the binding by holder class rather than by position; block rows turn a position into a
     * slot index by subtracting the five fixed rows ahead of them.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ColorStateList colorStateList = this.switchTint;
        if (holder instanceof TemporaryViewHolder) {
            TemporaryViewHolder temporaryViewHolder = (TemporaryViewHolder) holder;
            TextView textView = temporaryViewHolder.endDateValue;
            TextView textView2 = temporaryViewHolder.startDateValue;
            androidx.core.graphics.drawable.DrawableCompat.setTintList(temporaryViewHolder.alwaysSwitch.getThumbDrawable(), colorStateList);
            temporaryViewHolder.alwaysSwitch.setOnCheckedChangeListener(new ToggleCheckListener2(2, this));
            // With no end date the temporary section stays hidden and no dates are formatted.
            if (this.endDate == null) {
                temporaryViewHolder.alwaysSwitch.setChecked(false);
                temporaryViewHolder.temporaryLayout.setVisibility(View.GONE);
                return;
            }
            temporaryViewHolder.alwaysSwitch.setChecked(true);
            temporaryViewHolder.temporaryLayout.setVisibility(View.VISIBLE);
            // Stored values are read as UTC and shown in the location's time zone, with seconds
            // always printed as a literal 00. For example, 10:30:45 UTC at a location two hours
            // ahead appears as 12:30:00.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            simpleDateFormat2.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(holder.itemView.getContext())));
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(simpleDateFormat.parse(this.startDate));
                textView2.setText(simpleDateFormat2.format(calendar.getTime()));
            } catch (Exception e) {
                textView2.setText(holder.itemView.getContext().getString(R.string.now));
            }
            try {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(simpleDateFormat.parse(this.endDate));
                textView.setText(simpleDateFormat2.format(calendar2.getTime()));
            } catch (Exception e2) {
                textView.setText(holder.itemView.getContext().getString(R.string.forever));
            }
            temporaryViewHolder.startDateLayout.setOnClickListener(new DialogClickListener(12, this));
            temporaryViewHolder.endDateLayout.setOnClickListener(new ClickDispatcher(9, this));
            return;
        }
        if (holder instanceof WeeklyViewHolder) {
            WeeklyViewHolder weeklyViewHolder = (WeeklyViewHolder) holder;
            androidx.core.graphics.drawable.DrawableCompat.setTintList(weeklyViewHolder.weeklySwitch.getThumbDrawable(), colorStateList);
            // The weekly switch is on exactly when slots is non-null.
            weeklyViewHolder.weeklySwitch.setChecked(this.slots != null);
            weeklyViewHolder.weeklySwitch.setOnCheckedChangeListener(new CheckedChangeListener(3, this));
            return;
        }
        if (!(holder instanceof WeekdaysViewHolder)) {
            if (!(holder instanceof GraphViewHolder)) {
                if (holder instanceof BlockViewHolder) {
                    BlockViewHolder blockViewHolder = (BlockViewHolder) holder;
                    // Position 5 holds slots[0]; the delete button's listener gets the slot object
                    // itself, not its index.
                    ProgramGraphicView.TimeSlot timeSlot = this.slots.get(i - 5);
                    blockViewHolder.timeText.setText(timeSlot.start + " - " + timeSlot.end);
                    blockViewHolder.deleteButton.setOnClickListener(new ActionClickListener(4, this, timeSlot));
                    return;
                }
                if (holder instanceof AllDayViewHolder) {
                    AllDayViewHolder allDayViewHolder = (AllDayViewHolder) holder;
                    allDayViewHolder.allDaySwitch.setText(R.string.global_all_day);
                    androidx.core.graphics.drawable.DrawableCompat.setTintList(allDayViewHolder.allDaySwitch.getThumbDrawable(), colorStateList);
                    // Reuses the all-day test from getItemCount; SwitchCheckedListener kind 0
                    // reacts only to presses, so setting the state here does not rewrite the
                    // schedule.
                    allDayViewHolder.allDaySwitch.setChecked(this.slots.size() == 1 && this.slots.get(0).start.equals("00:00") && this.slots.get(0).end.equals("23:59"));
                    allDayViewHolder.allDaySwitch.setOnCheckedChangeListener(new SwitchCheckedListener(0, this));
                    return;
                }
                return;
            }
            GraphViewHolder graphViewHolder = (GraphViewHolder) holder;
            // Ordinals 0 to 6 are taken as Monday to Sunday; any other ordinal leaves the title
            // unchanged.
            switch (this.currentDay.ordinal()) {
                case 0:
                    graphViewHolder.graphView.setTitle(R.string.monday);
                    break;
                case 1:
                    graphViewHolder.graphView.setTitle(R.string.tuesday);
                    break;
                case 2:
                    graphViewHolder.graphView.setTitle(R.string.wednesday);
                    break;
                case 3:
                    graphViewHolder.graphView.setTitle(R.string.thursday);
                    break;
                case 4:
                    graphViewHolder.graphView.setTitle(R.string.friday);
                    break;
                case 5:
                    graphViewHolder.graphView.setTitle(R.string.saturday);
                    break;
                case 6:
                    graphViewHolder.graphView.setTitle(R.string.sunday);
                    break;
            }
            graphViewHolder.graphView.setSlots(this.slots);
            return;
        }
        WeekdaysViewHolder weekdaysViewHolder = (WeekdaysViewHolder) holder;
        // The chooser gets the accent as primary colour and white as secondary, starts at
        // currentDay, and reports picks to ScheduleDaySelectedListener.
        int color = weekdaysViewHolder.itemView.getContext().getColor(R.color.white);
        int i2 = this.accentColor;
        WeekdayChooserView weekdayChooserView = weekdaysViewHolder.weekdayChooser;
        weekdayChooserView.setPrimaryColor(i2);
        weekdayChooserView.setSecondaryColor(color);
        weekdayChooserView.setCurrentDay(this.currentDay);
        weekdayChooserView.setOnDaySelectedListener(new ScheduleDaySelectedListener(this));
    }

    /**
     * Types 1 and 6 inflate the same weekly layout and find their switch by the same id, and the
     * all-day row relabels it when bound; an unknown type returns null.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        switch (i) {
            case 0:
                return new TemporaryViewHolder(from.inflate(R.layout.list_item_invitation_schedule_temporary, viewGroup, false));
            case 1:
                return new WeeklyViewHolder(from.inflate(R.layout.list_item_invitation_schedule_weekly, viewGroup, false));
            case 2:
                return new WeekdaysViewHolder(from.inflate(R.layout.list_item_invitation_schedule_days, viewGroup, false));
            case 3:
                return new GraphViewHolder(from.inflate(R.layout.list_item_invitation_schedule_graph, viewGroup, false));
            case 4:
                return new BlockViewHolder(from.inflate(R.layout.list_item_invitation_schedule_block, viewGroup, false));
            case 5:
                // The add button's click handler is set once here, because the row has nothing to
                // bind.
                View inflate = from.inflate(R.layout.list_item_invitation_schedule_add_block, viewGroup, false);
                inflate.setOnClickListener(new ActionClickListener3(5, this));
                return new AddBlockViewHolder(inflate);
            case 6:
                return new AllDayViewHolder(from.inflate(R.layout.list_item_invitation_schedule_weekly, viewGroup, false));
            default:
                return null;
        }
    }

    public static final class AllDayViewHolder extends RecyclerView.ViewHolder {
        public final SwitchCompat allDaySwitch;

        public AllDayViewHolder(View view) {
            super(view);
            this.allDaySwitch = (SwitchCompat) view.findViewById(R.id.swAllDay);
        }
    }

    public static final class AddBlockViewHolder extends RecyclerView.ViewHolder {
        public AddBlockViewHolder(View view) {
            super(view);
        }
    }

    public static final class BlockViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeText;
        public final ImageView deleteButton;

        public BlockViewHolder(View view) {
            super(view);
            this.timeText = (TextView) view.findViewById(R.id.tvTime);
            this.deleteButton = (ImageView) view.findViewById(R.id.btnDeleteBlock);
        }
    }

    /**
     * The graph and weekday layouts must have the custom view as their root, since these holders
     * cast the item view itself.
     */
    public static final class GraphViewHolder extends RecyclerView.ViewHolder {
        public final ProgramGraphicView graphView;

        public GraphViewHolder(View view) {
            super(view);
            this.graphView = (ProgramGraphicView) view;
        }
    }

    public static final class WeekdaysViewHolder extends RecyclerView.ViewHolder {
        public final WeekdayChooserView weekdayChooser;

        public WeekdaysViewHolder(View view) {
            super(view);
            this.weekdayChooser = (WeekdayChooserView) view;
        }
    }

    public static final class WeeklyViewHolder extends RecyclerView.ViewHolder {
        public final SwitchCompat weeklySwitch;

        public WeeklyViewHolder(View view) {
            super(view);
            this.weeklySwitch = (SwitchCompat) view.findViewById(R.id.swAllDay);
        }
    }

    /**
     * Holds the temporary-range switch, the section it shows or hides, and the tappable start and
     * end rows with their value labels.
     */
    public static final class TemporaryViewHolder extends RecyclerView.ViewHolder {
        public final SwitchCompat alwaysSwitch;
        public final LinearLayout temporaryLayout;
        public final LinearLayout startDateLayout;
        public final LinearLayout endDateLayout;
        public final TextView startDateValue;
        public final TextView endDateValue;

        public TemporaryViewHolder(View view) {
            super(view);
            this.alwaysSwitch = (SwitchCompat) view.findViewById(R.id.swAlways);
            this.temporaryLayout = (LinearLayout) view.findViewById(R.id.linlaTemporary);
            this.startDateLayout = (LinearLayout) view.findViewById(R.id.linlaStartDate);
            this.endDateLayout = (LinearLayout) view.findViewById(R.id.linlaEndDate);
            this.startDateValue = (TextView) view.findViewById(R.id.tvStartDateValue);
            this.endDateValue = (TextView) view.findViewById(R.id.tvEndDateValue);
        }
    }
}
