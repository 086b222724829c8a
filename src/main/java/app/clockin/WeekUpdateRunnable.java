/*
 * Carries one week's timesheet list and minute totals from TaskRunnable case 0 to the main Looper,
 * where run() passes them unchanged to WeekRange.updateView.
 */
package app.clockin;

import java.util.ArrayList;

public final class WeekUpdateRunnable implements Runnable {
    public final WeekRange weekRange;
    public final ArrayList items;
    public final int workMinutes;
    public final int breakMinutes;

    public WeekUpdateRunnable(WeekRange weekRange, ArrayList items, int workMinutes, int breakMinutes) {
        this.weekRange = weekRange;
        this.items = items;
        this.workMinutes = workMinutes;
        this.breakMinutes = breakMinutes;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.weekRange.updateView(this.workMinutes, this.breakMinutes, this.items);
    }
}
