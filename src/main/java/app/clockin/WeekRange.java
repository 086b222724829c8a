/*
 * Holds the Monday-to-Sunday UTC week shown by the clock-in list and renders fetched timesheets
 * into it. The constructor fixes both bounds once, and TaskRunnable case 0 formats them for the
 * timesheet request. updateView, run on the main Looper by WeekUpdateRunnable, then fills the
 * adapter, the date range, the next-week control and the totals. Labels are formatted in the
 * location's time zone, while the bounds stay in UTC.
 */
package app.clockin;

import android.content.Context;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.clockins.UserClockinListActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public final class WeekRange {
    /**
     * Must be a Context for the labels, and a UserClockinListActivity for updateView.
     */
    public final ClockinListener context;
    public final Calendar startDate;
    public final Calendar endDate;

    public WeekRange(ClockinListener context) {
        this.context = context;
        this.startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.endDate = calendar;
        // Current week in UTC: Monday 00:00:00 to Sunday 23:59:59 (weeks taken as starting on
        // Monday, so on a Sunday the week is the one that ends that day in any locale)
        this.startDate.setFirstDayOfWeek(Calendar.MONDAY);
        // Calendar fields 7, 11, 12 and 13 are DAY_OF_WEEK, HOUR_OF_DAY, MINUTE and SECOND; 2 is
        // MONDAY.
        this.startDate.set(7, 2);
        this.startDate.set(11, 0);
        this.startDate.set(12, 0);
        this.startDate.set(13, 0);
        // The end calendar keeps the default first day of the week, so setting SUNDAY (1) can move
        // it to the Sunday before the start.
        calendar.set(7, 1);
        calendar.set(11, 23);
        calendar.set(12, 59);
        calendar.set(13, 59);
        // For example, with a Sunday-first default on a Wednesday, the end lands on the previous
        // Sunday. That is before Monday 00:00, so adding one WEEK_OF_YEAR (field 3) moves it to
        // the coming Sunday.
        if (calendar.before(this.startDate)) {
            calendar.add(3, 1);
        }
    }

    public final String getEndLabel() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM");
        // For example, a Monday 00:00 UTC start in a zone five hours behind UTC is labelled with
        // Sunday's date.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation((Context) this.context)));
        return simpleDateFormat.format(this.endDate.getTime());
    }

    public final String getStartLabel() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation((Context) this.context)));
        return simpleDateFormat.format(this.startDate.getTime());
    }

    public final void updateView(int workMinutes, int breakMinutes, ArrayList items) {
        UserClockinListActivity userClockinListActivity = (UserClockinListActivity) this.context;
        // The first call creates the adapter; later calls replace its items and notify it.
        if (userClockinListActivity.clockinList.getAdapter() == null) {
            userClockinListActivity.clockinList.setAdapter(new ClockinAdapter(userClockinListActivity, items));
        } else {
            ClockinAdapter clockinAdapter = (ClockinAdapter) userClockinListActivity.clockinList.getAdapter();
            clockinAdapter.items = items;
            clockinAdapter.notifyDataSetChanged();
        }
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").setTimeZone(TimeZone.getTimeZone("UTC"));
        // The labels come from the activity's weekController, which may be a different instance
        // from this one.
        userClockinListActivity.dateText.setText(userClockinListActivity.getString(R.string.from_day_to_day, userClockinListActivity.weekController.getStartLabel(), userClockinListActivity.weekController.getEndLabel()));
        View view = userClockinListActivity.nextWeekLayout;
        WeekRange weekRange = userClockinListActivity.weekController;
        weekRange.getClass();
        // Hidden while the shown week is the current week
        view.setVisibility((Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(3) == weekRange.startDate.get(3) ? 0 : 1) != 0 ? 0 : 8);
        // For example, 930 minutes shows as 15h 30m, and 45 minutes as 0h 45m.
        userClockinListActivity.workTimeText.setText((workMinutes / 60) + "h " + (workMinutes % 60) + "m");
        userClockinListActivity.breakTimeText.setText((breakMinutes / 60) + "h " + (breakMinutes % 60) + "m");
    }
}
