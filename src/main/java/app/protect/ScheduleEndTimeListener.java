/*
 * Works like the begin-time listener but for the schedule end. The picked hour and minute go into
 * the shared calendar, protectScheduleEnd gets a yyyy-MM-dd HH:mm:00 string in the location's time
 * zone, and the label shows HH:mm. Only the protect_schedule_end update is enqueued.
 */
package app.protect;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stores the picked end time on the location and sends it to the server.
 */
public final class ScheduleEndTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final ProtectConfigActivity activity;
    public final Calendar calendar;
    public final TextView timeText;

    public ScheduleEndTimeListener(ProtectConfigActivity activity, Calendar calendar, TextView textView) {
        this.activity = activity;
        this.calendar = calendar;
        this.timeText = textView;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        ProtectConfigActivity activity = this.activity;
        Calendar calendar = this.calendar;
        TextView timeText = this.timeText;
        // The calendar is changed in place, so its date part carries over from earlier use.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        // Formatting uses the location's zone; an unknown zone ID falls back to GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone(((Location) activity.controller.data).timezone));
        ((Location) activity.controller.data).protectScheduleEnd = dateFormat.format(calendar.getTime());
        ProtectConfigState owner = (ProtectConfigState) ((ViewCallbackHandler) activity.controller.service).owner;
        ZalnovelAPP.instance.enqueue(((Location) owner.data).apiUpdate((ProtectConfigActivity) owner.state, "protect_schedule_end"));
        // Picking 22:30 stores a value ending 22:30:00 and shows 22:30.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
        dateFormat2.setTimeZone(TimeZone.getTimeZone(((Location) activity.controller.data).timezone));
        timeText.setText(dateFormat2.format(calendar.getTime()));
    }
}
