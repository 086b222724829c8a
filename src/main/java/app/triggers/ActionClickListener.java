/*
 * Handles a click in one of two ways, picked by kind, with the three stored objects cast to the
 * types that kind expects. Kind 0 opens a date picker on the schedule screen's calendar and hands
 * the result to a DateSetListener. Any other kind starts a new thread that runs ActionTask with
 * code 26 for a push notification.
 */
package app.triggers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.actions.ActionTask;

import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.PushNotification;

import java.util.Calendar;

public final class ActionClickListener implements View.OnClickListener
{
    public final int kind;

    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public ActionClickListener(Object primary, Object secondary, Object tertiary, int kind)
    {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;

        this.kind = kind;
    }

    @Override
    public void onClick(View v)
    {
        // The casts throw ClassCastException if the objects passed in do not match what the kind
        // expects.
        switch (kind) {
            case 0:
                final ZalnovelTriggerScheduleActivity self = (ZalnovelTriggerScheduleActivity) primary;
                final Calendar calendar = (Calendar) secondary;
                final TextView dateLabel = (TextView) tertiary;

                DatePickerDialog dialog = new DatePickerDialog(
                        self,
                        new DateSetListener(
                                self,
                                calendar,
                                dateLabel
                        ),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // The minimum date is the calendar's current instant, so no day before the one
                // already held can be picked; e.g. a calendar on the 10th blocks the 9th.
                dialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                dialog.show();

                break;
            default:
                final ZalnovelActivity.ActivityState receiver = (ZalnovelActivity.ActivityState) primary;
                final Context context = (Context) secondary;
                final PushNotification notification = (PushNotification) tertiary;

                // The task runs on its own thread, so the click handler returns at once.
                new Thread(new ActionTask(
                        26,
                        context,
                        notification
                )).start();
        }
    }
}
