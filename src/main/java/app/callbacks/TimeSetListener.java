/*
 * Applies a picked hour and minute to a trigger's time event. The current date in the zone from
 * Location.getTimezoneLocation is combined with the picked time, stored in
 * trigger.timeEvent.datetime with seconds written as 00, and shown in the label as HH:mm.
 */
package app.callbacks;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TextView label;
    public final TimeEventClickListener owner;
    public final Trigger trigger;


    public TimeSetListener(TimeEventClickListener owner, Trigger trigger, TextView label) {
        this.owner = owner;
        this.trigger = trigger;
        this.label = label;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The Calendar starts at now in that zone, so the date part is the current day there, and
        // its leftover seconds are hidden by the pattern's literal 00. Picking 7 and 5 stores
        // "yyyy-MM-dd 07:05:00" with today's date and shows "07:05".
        Calendar mDate = Calendar.getInstance(TimeZone.getTimeZone(Location.getTimezoneLocation(owner.activity.getApplicationContext())));
        mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mDate.set(Calendar.MINUTE, minute);
        SimpleDateFormat formatEN = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        formatEN.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(owner.activity.getApplicationContext())));
        trigger.timeEvent.datetime = formatEN.format(mDate.getTime());

        SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
        formatHM.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(owner.activity.getApplicationContext())));
        String text = formatHM.format(mDate.getTime());

        label.setText(text);
    }
}
