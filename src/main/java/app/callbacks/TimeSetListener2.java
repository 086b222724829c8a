/*
 * Time-picker callback that completes a date chosen earlier, whose year, month and day are
 * captured at construction, with the picked hour and minute, and writes it into the shared
 * calendar. Mode 0 uses it as the start of a log range and refetches logs only when both ends are
 * known. Any other mode sets the trigger schedule's time, shown in the location's time zone and
 * stored in UTC. What owner and target hold depends on the mode: a LogAdapter with its
 * SimpleDateFormat, or the schedule activity with the TextView to fill.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeSetListener2 implements TimePickerDialog.OnTimeSetListener {

    public final Calendar calendar;
    public final int day;
    public final int month;
    public final int mode;
    public final Object owner;
    public final Object target;
    public final int year;

    public TimeSetListener2(Object owner, Calendar calendar, int year, int month, int day, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.target = target;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Date date;
        String str;
        Context context;
        switch (this.mode) {
            case 0:
                boolean hasBothBounds = false;
                LogAdapter videoLogAdapter = (LogAdapter) this.owner;
                Calendar calendar2 = this.calendar;
                int year = this.year;
                int month = this.month;
                int day = this.day;
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) this.target;
                videoLogAdapter.getClass();
                // Calendar.set replaces only the fields given, so seconds and milliseconds keep
                // their earlier values, and month is zero-based as Calendar expects.
                calendar2.set(year, month, day, hourOfDay, minute);
                try {
                    // toDate is the current end of the range; when it is null there is no upper
                    // bound to check.
                    date = videoLogAdapter.toDate != null ? simpleDateFormat.parse(videoLogAdapter.toDate) : null;
                    str = videoLogAdapter.toDate;
                    context = videoLogAdapter.context;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (false) {
                        throw new ParseException((String) null, 0);
                    } else if (str == null || date == null || calendar2.getTimeInMillis() <= date.getTime()) {
                        videoLogAdapter.fromDate = simpleDateFormat.format(calendar2.getTime());
                        // Old logs are cleared and the list is redrawn even when no fetch follows.
                        videoLogAdapter.logs.clear();
                        videoLogAdapter.notifyDataSetChanged();
                        String str2 = videoLogAdapter.toDate;
                        if (str2 != null) {
                            hasBothBounds = true;
                        }
                        if (hasBothBounds) {
                            ((ZalnovelDeviceLogsActivity) context).fetchLogsInRange(videoLogAdapter.fromDate, str2);
                            return;
                        }
                        return;
                    } else {
                        // A start later than the end is rejected with a dialog, and fromDate keeps
                        // its old value.
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.invalid_time_selected)).setPositiveButton(context.getString(R.string.accept), new DismissDialogListener(3)).create().show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                ZalnovelTriggerScheduleActivity zalnovelTriggerScheduleActivity = (ZalnovelTriggerScheduleActivity) this.owner;
                Calendar calendar3 = this.calendar;
                int scheduleYear = this.year;
                int scheduleMonth = this.month;
                int scheduleDay = this.day;
                TextView textView = (TextView) this.target;
                int defaultValue = ZalnovelTriggerScheduleActivity.defaultValue;
                zalnovelTriggerScheduleActivity.getClass();
                calendar3.set(scheduleYear, scheduleMonth, scheduleDay, hourOfDay, minute);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                // One formatter is used twice, first in the location's zone for display and then
                // switched to UTC for storage, so the text must be set before the zone changes;
                // for example, a time shown as 10:15:00 at a UTC+2 location is stored as 08:15:00.
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(zalnovelTriggerScheduleActivity)));
                textView.setText(simpleDateFormat2.format(calendar3.getTime()));
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
                zalnovelTriggerScheduleActivity.timeEvent.utcTime = simpleDateFormat2.format(calendar3.getTime());
                return;
        }
    }
}
