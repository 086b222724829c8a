/*
 * Receives the end time picked in a time dialog and combines it with a date chosen earlier. Mode 0
 * sets the end of a log adapter's range. It rejects an end before the start; otherwise it stores
 * the end, empties the list and, if a start exists, asks the logs activity for that range. Mode 1
 * writes the end time into an invitation schedule and refreshes the schedule view. Both modes
 * change the shared Calendar passed in, so the caller sees the new date and time.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import app.invitations.SchedulePresenter;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class RangeEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final Object owner;
    public final Calendar calendar;
    public final int year;
    public final int month;
    public final int day;
    public final SimpleDateFormat formatter;
    public final int mode;

    public RangeEndTimeSetListener(Object owner, Calendar calendar, int year, int month, int day, SimpleDateFormat formatter, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.formatter = formatter;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        switch (this.mode) {
            case 0: {
                LogAdapter holder = (LogAdapter) this.owner;
                Calendar calendar = this.calendar;
                int year = this.year;
                int month = this.month;
                int day = this.day;
                // The month follows Calendar, counting from 0 for January; seconds and
                // milliseconds keep the values the calendar already held.
                calendar.set(year, month, day, hourOfDay, minute);
                try {
                    // fromDate is read with the same formatter that writes toDate, so both must
                    // share its pattern; a string it cannot read throws ParseException.
                    Date fromDate = holder.fromDate != null ? this.formatter.parse(holder.fromDate) : null;
                    Context context = holder.context;
                    // For example, a start of 10:00 and a chosen end of 09:30 on the same day
                    // shows the invalid-time alert and leaves toDate, the list and the query
                    // untouched.
                    if (fromDate != null && holder.fromDate != null && calendar.getTimeInMillis() < fromDate.getTime()) {
                        AlertDialog alert = new AlertDialog.Builder(context).setMessage(context.getString(R.string.invalid_time_selected)).setPositiveButton(context.getString(R.string.accept), new DialogDismissListener(4)).create();
                        alert.show();
                    } else {
                        holder.toDate = this.formatter.format(calendar.getTime());
                        // The old rows are cleared even when no start is set, and in that case no
                        // query is made.
                        holder.logs.clear();
                        holder.notifyDataSetChanged();
                        if (holder.fromDate != null) {
                            ZalnovelDeviceLogsActivity info = (ZalnovelDeviceLogsActivity) context;
                            String from = holder.fromDate;
                            String to = holder.toDate;
                            info.fetchLogsInRange(from, to);
                        }
                    }

                    break;
                } catch (ParseException e) {
                    // On a parse failure, nothing but the calendar has changed.
                    e.printStackTrace();
                    break;
                }
            }
            case 1: {
                InvitationScheduleActivity activity = (InvitationScheduleActivity) this.owner;
                Calendar calendar = this.calendar;
                int year = this.year;
                int month = this.month;
                int day = this.day;

                // Unlike mode 0, this mode makes no end-before-start check.
                calendar.set(year, month, day, hourOfDay, minute);
                SchedulePresenter presenter = activity.presenter;
                String endTime = this.formatter.format(calendar.getTime());
                presenter.schedule.end = endTime;
                presenter.refreshView();

            }

        }


    }
}
