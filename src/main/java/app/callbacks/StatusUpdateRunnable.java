/*
 * Applies one UI update chosen by kind. Kinds 0 and 1 set the device settings screen's loading
 * message to the connecting text followed by value in parentheses. Any other kind shows the
 * reservations calendar's invalid-day notice. It writes to views directly, so it must run on the
 * main thread.
 */
package app.callbacks;

import android.view.View;

import app.reservations.tasks.CalendarAdapterTask;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.RoomSchedule;

public final class StatusUpdateRunnable implements Runnable {

    public final int kind;
    public final Object payload;
    public final int value;

    /**
     * Argument order differs from field order: value comes first, then kind and payload.
     */
    public StatusUpdateRunnable(final int value, final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        final int n = this.kind;
        final int value = this.value;
        final Object payload = this.payload;
        switch (n) {
            default: {
                final CalendarAdapterTask calendarAdapterTask = (CalendarAdapterTask) payload;
                final RoomSchedule schedule = calendarAdapterTask.schedule;
                final ReservationsCalendarActivity reservationsCalendarActivity = (ReservationsCalendarActivity)calendarAdapterTask.activity;
                // Example: value 3 fills in "3", the lowercased plural day string and the
                // schedule's described days. Value 1 uses the singular string instead. The notice
                // is then shown while the list and progress bar are hidden.
                reservationsCalendarActivity.invalidDayText.setText((CharSequence)reservationsCalendarActivity.getString(R.string.reservations_list_day_not_valid, new Object[] { Integer.toString(value), reservationsCalendarActivity.getString((value == 1) ? R.string.day : R.string.days).toLowerCase(), schedule.describeDays(reservationsCalendarActivity) }));
                reservationsCalendarActivity.invalidDayText.setVisibility(View.VISIBLE);
                reservationsCalendarActivity.listView.setVisibility(View.GONE);
                reservationsCalendarActivity.progressBar.setVisibility(View.GONE);
                return;
            }
            case 1: {
                final DevicePresenter presenter = (DevicePresenter)payload;
                ((DeviceSettingsActivity)presenter.activity).setLoadingMessage(String.format("%s (%d)", ((ZalnovelActivity)presenter.activity).getString(R.string.connecting), value));
                return;
            }
            case 0: {
                final DevicePresenter presenter2 = (DevicePresenter)payload;
                ((DeviceSettingsActivity)presenter2.activity).setLoadingMessage(String.format("%s (%d)", ((ZalnovelActivity)presenter2.activity).getString(R.string.connecting), value));
                return;
            }
        }
    }


}
