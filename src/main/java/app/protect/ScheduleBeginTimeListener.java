/*
 * Applies a time picked for the protection schedule's start. The hour and minute go into the
 * shared calendar, and protectScheduleBegin becomes that moment as a yyyy-MM-dd HH:mm:00 string in
 * the location's time zone. Updates are then enqueued and the label shows HH:mm in the same zone.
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

public final class ScheduleBeginTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final ProtectConfigActivity activity;
    public final Calendar calendar;
    public final TextView timeText;

    public ScheduleBeginTimeListener(ProtectConfigActivity activity, Calendar calendar, TextView textView) {
        this.activity = activity;
        this.calendar = calendar;
        this.timeText = textView;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        ProtectConfigActivity activity = this.activity;
        Calendar calendar = this.calendar;
        TextView timeText = this.timeText;
        // Only hour and minute change. The date and other fields stay as the calendar held them,
        // and seconds are written as a literal 00.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        // If the location's zone ID is unknown, TimeZone falls back to GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone(((Location) activity.controller.data).timezone));
        ((Location) activity.controller.data).protectScheduleBegin = dateFormat.format(calendar.getTime());
        ViewCallbackHandler handler = (ViewCallbackHandler) activity.controller.service;
        // Both schedule bounds are sent to the server
        ProtectConfigState owner = (ProtectConfigState) handler.owner;
        ZalnovelAPP.instance.enqueue(((Location) owner.data).apiUpdate((ProtectConfigActivity) owner.state, "protect_schedule_begin"));
        // The begin update is enqueued first, then a separate request for protect_schedule_end.
        ProtectConfigState owner2 = (ProtectConfigState) handler.owner;
        ZalnovelAPP.instance.enqueue(((Location) owner2.data).apiUpdate((ProtectConfigActivity) owner2.state, "protect_schedule_end"));
        // Picking 7:05 stores a string ending 07:05:00 and shows 07:05.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
        dateFormat2.setTimeZone(TimeZone.getTimeZone(((Location) activity.controller.data).timezone));
        String time = dateFormat2.format(calendar.getTime());
        timeText.setText(time);
    }
}
