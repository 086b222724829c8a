package app.sorting;

import com.sylemex.zalnovel.utils.ui.ProgramGraphicView;

import java.util.Comparator;

/**
 * Order of the time slots of a day's program bar (kind 2): by start time ("HH:mm" sorts as text).
 */
public final class TimeSlotStartComparator implements Comparator<ProgramGraphicView.TimeSlot> {

    public final int kind;

    public TimeSlotStartComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ProgramGraphicView.TimeSlot first, ProgramGraphicView.TimeSlot second) {
        // Text order matches time order only with zero-padded hours: "09:30" sorts before "10:00",
        // but "9:30" sorts after it. A null start throws.
        return first.start.compareTo(second.start);
    }
}
