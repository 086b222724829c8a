/*
 * Dispatches clicks from many screens through one View.OnClickListener, choosing the behaviour by
 * the action code given to the constructor and casting target to the type that code expects. Most
 * branches read state from the target (an activity, adapter, presenter or model). They then open a
 * dialog, start an activity, flip a flag or hand work to a new thread. Code 0 also builds and
 * wires a whole dialog for a recurring trigger on one device. A mismatched action/target pair only
 * fails with a ClassCastException when the view is clicked, not when the listener is built.
 */
package app.callbacks;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.stripe.android.paymentsheet.ui.BaseSheetActivity;
import com.stripe.android.stripe3ds2.views.InformationZoneView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.data.Friend;
import device.ui.CancelClickListener;
import app.invitations.ScheduleAdapter;
import app.invitations.TimePickerListener;
import app.reservations.tasks.CalendarAdapterTask;
import app.triggers.TriggerCreationModel;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Context object for the chosen branch; its runtime type must match what that branch casts it
     * to, for example a DeviceSettingsActivity for action 4 or a Friend for action 11.
     */
    public final Object target;
    /**
     * Selects the branch in onClick; 2, 3 and every value above 12 have no case of their own and
     * reach the default branch.
     */
    public final int action;

    public ActionClickListener3(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The adapter's host is cast to DeviceInfoActivity, whose presenter holds the
                // device the new trigger will act on.
                DeviceInfoActivity activity = (DeviceInfoActivity) ((DeviceDetailAdapter) target).host;

                // The trigger starts enabled and tied to the device's location; the location,
                // protect and device events are nulled, leaving the time event as the only event
                // set here.
                Trigger trigger = new Trigger();
                Device device = activity.presenter.device;

                trigger.locUid = device.locUid;

                trigger.localizationEvent = null;
                trigger.protectEvent = null;
                trigger.deviceEvent = null;
                trigger.enabled = true;

                // The period type is RECURRENT; the days and time of day are filled in later by
                // the dialog's listeners, which receive this trigger.
                trigger.timeEvent.periodType = Trigger.TimeEvent.PeriodType.RECURRENT;

                // The action points back at this same device by type and uid, with status starting
                // at 1 before the dialog is shown.
                trigger.action.type = Trigger.Action.ActionType.DEVICE;
                trigger.action.deviceType = device.type;
                trigger.action.deviceUid = device.uid;
                trigger.action.status = 1;

                // The layout is inflated with a null parent because AlertDialog.Builder.setView
                // attaches it to the dialog.
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_temporary_triggers, null, false);

                int color = activity.getAccentColor();

                // All seven day labels take the activity's accent color, the same color later
                // given to ButtonColorShowListener, DayToggleListener and TimeEventClickListener.
                TextView tvMonday = view.findViewById(R.id.tvMonday);
                tvMonday.setTextColor(color);
                TextView tvTuesday = view.findViewById(R.id.tvTuesday);
                tvTuesday.setTextColor(color);
                TextView tvWednesday = view.findViewById(R.id.tvWednesday);
                tvWednesday.setTextColor(color);
                TextView tvThursday = view.findViewById(R.id.tvThursday);
                tvThursday.setTextColor(color);
                TextView tvFriday = view.findViewById(R.id.tvFriday);
                tvFriday.setTextColor(color);
                TextView tvSaturday = view.findViewById(R.id.tvSaturday);
                tvSaturday.setTextColor(color);
                TextView tvSunday = view.findViewById(R.id.tvSunday);
                tvSunday.setTextColor(color);

                ImageView ivMonday = view.findViewById(R.id.ivMonday);
                // Each day gets its own drawable, and mutate() gives it private state so the color
                // filter does not spread to other users of the same resource drawable.
                ivMonday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivMonday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivTuesday = view.findViewById(R.id.ivTuesday);
                ivTuesday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivTuesday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivWednesday = view.findViewById(R.id.ivWednesday);
                ivWednesday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivWednesday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivThursday = view.findViewById(R.id.ivThursday);
                ivThursday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivThursday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivFriday = view.findViewById(R.id.ivFriday);
                ivFriday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivFriday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivSaturday = view.findViewById(R.id.ivSaturday);
                ivSaturday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivSaturday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ImageView ivSunday = view.findViewById(R.id.ivSunday);
                ivSunday.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.notification_ring));
                ivSunday.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                // These frames are the tap targets for the days; the text and icon views found
                // above are handed to the listener that is attached to them.
                FrameLayout fMonday = view.findViewById(R.id.layoutMonday);
                FrameLayout fTuesday = view.findViewById(R.id.layoutTuesday);
                FrameLayout fWednesday = view.findViewById(R.id.layoutWednesday);
                FrameLayout fThursday = view.findViewById(R.id.layoutThursday);
                FrameLayout fFriday = view.findViewById(R.id.layoutFriday);
                FrameLayout fSaturday = view.findViewById(R.id.layoutSaturday);
                FrameLayout fSunday = view.findViewById(R.id.layoutSunday);

                // Rows for sunrise, sunset and a time of day, each paired with a label and a check
                // icon, all go to a single TimeEventClickListener below.
                LinearLayout lLinlaSunrise = view.findViewById(R.id.linlaSunrise);
                LinearLayout lLinlaSunset = view.findViewById(R.id.linlaSunset);
                LinearLayout lLinlaTimeDay = view.findViewById(R.id.linlaTimeDay);
                TextView tvSunrise = view.findViewById(R.id.tvSunrise);
                TextView tvSunset = view.findViewById(R.id.tvSunset);
                TextView tvTimeDay = view.findViewById(R.id.tvTimeDay);
                TextView tvHour = view.findViewById(R.id.tvHour);
                ImageView ivSunrise = view.findViewById(R.id.checkSunrise);
                ImageView ivSunset = view.findViewById(R.id.checkSunset);
                ImageView ivTimeDay = view.findViewById(R.id.checkTimeDay);
                SegmentedGroup segTriggerAction = view.findViewById(R.id.segTriggerAction);
                // One-element array used as a mutable holder for the selected days. The same array
                // goes to the OK-button listener, DayToggleListener and TimeEventClickListener, so
                // a value written by one listener is what the others read.
                final byte[] days = new byte[1];

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);
                // The OK listener holds the trigger and the days array by reference, so when
                // pressed it sees whatever the day and time listeners have written into them.
                builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(activity,trigger,days,0));
                builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(0));

                final AlertDialog dialog = builder.create();
                // The listener is registered before show() so that it runs when the dialog first
                // appears.
                dialog.setOnShowListener(new ButtonColorShowListener(color, dialog));

                // The dialog is shown before the segmented control and tap listeners are attached.
                // The views already belong to the inflated layout, so the listeners take effect on
                // the visible dialog.
                dialog.show();
                segTriggerAction.setTintColor(color);
                segTriggerAction.setOnCheckedChangeListener(new RadioGroupListener2(0,trigger));
                // A shared one-element flag array linking the day listener and the time-event
                // listener, in the same way that days links them.
                boolean[] checks = new boolean[1];
                // One listener instance serves all seven day frames and also receives the dialog,
                // so it has to tell the days apart by the clicked view.
                DayToggleListener l = new DayToggleListener(activity, days, tvMonday, ivMonday, tvTuesday, ivTuesday, tvWednesday, ivWednesday, tvThursday, ivThursday, tvFriday, ivFriday, tvSaturday, ivSaturday, tvSunday, ivSunday, color, dialog, checks);

                fMonday.setOnClickListener(l);
                fTuesday.setOnClickListener(l);
                fWednesday.setOnClickListener(l);
                fThursday.setOnClickListener(l);
                fFriday.setOnClickListener(l);
                fSaturday.setOnClickListener(l);
                fSunday.setOnClickListener(l);

                // The listener also gets the trigger, days and checks, so time choices and day
                // choices write to the same shared state.
                TimeEventClickListener tC = new TimeEventClickListener(activity,tvSunrise,ivSunrise,tvSunset,ivSunset,tvTimeDay,ivTimeDay,tvHour,color, trigger, checks, dialog, days);

                lLinlaSunrise.setOnClickListener(tC);
                lLinlaSunset.setOnClickListener(tC);
                lLinlaTimeDay.setOnClickListener(tC);
                return;
            case 1:
                // "Extend" button of the video row: it is shown in the last seconds of a stream
                // (see app.widgets.CountdownTimer) and hides again once pressed.
                ((VideoListAdapter) this.target).currentHolder.extendLayout.setVisibility(View.GONE);
                return;
            case 4:
                // Each click flips the presenter's pendingSync flag, so two clicks restore the
                // original value.
                DeviceSettingsActivity s = (DeviceSettingsActivity) this.target;
                s.presenter.pendingSync = !s.presenter.pendingSync;
                return;
            case 5:
                // The schedule screen is reached through the ScheduleAdapter. The time zone comes
                // from the location's stored zone id, and TimeZone returns GMT for an id it does
                // not recognise.
                InvitationScheduleActivity scheduleActivity = (InvitationScheduleActivity) ((ScheduleAdapter) this.target).activity;
                TimeZone timeZone = TimeZone.getTimeZone(Location.getTimezoneLocation(scheduleActivity));
                // HH:mm gives 24-hour text, for example 9:05 pm becomes "21:05".
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                format.setTimeZone(timeZone);
                // The picker opens at 00:00 in 24-hour mode; TimePickerListener gets the same zone
                // and format used to build it.
                new TimePickerDialog(scheduleActivity, new TimePickerListener(scheduleActivity, timeZone, format), 0, 0, true).show();
                return;
            case 6:
                LocationMainActivity locationActivity = (LocationMainActivity) this.target;
                // Opens room creation for a result; 111 is the request code the location screen
                // gets back in onActivityResult.
                locationActivity.startActivityForResult(new Intent(locationActivity.getApplicationContext(), LocationRoomCreateActivity.class), 111);
                return;
            case 7:
                Context context = (ProtectConfigActivity) this.target;
                // The ProtectConfigActivity serves only as the Context that starts the
                // users-inside screen.
                context.startActivity(new Intent(context, ProtectUsersInsideActivity.class));
                return;
            case 8:
                CalendarAdapterTask presenter = ((ReservationsCalendarActivity) this.target).presenter;
                // Field 6 is Calendar.DAY_OF_YEAR, so this moves the presenter's calendar forward
                // one day; add() carries over into month and year, so 31 December becomes 1
                // January of the next year.
                presenter.calendar.add(6, 1);
                // The date is shown and reservations are reloaded only after the calendar has
                // moved, so both use the new day.
                Calendar calendar = presenter.calendar;
                ((ReservationsCalendarActivity) presenter.activity).showDate(calendar);
                presenter.loadReservations();
                return;
            case 9:
                SubscriptionInfoActivity subscriptionActivity = (SubscriptionInfoActivity) this.target;
                // Confirmation comes first: only OK runs DialogClickListener5 with code 4, while
                // Cancel uses the shared CancelClickListener instance.
                AlertDialog.Builder updateBuilder = new AlertDialog.Builder(subscriptionActivity);
                updateBuilder.setMessage(R.string.subscription_update_dialog);
                updateBuilder.setPositiveButton(R.string.ok, new DialogClickListener5(4, subscriptionActivity));
                updateBuilder.setNegativeButton(R.string.cancel, CancelClickListener.INSTANCE);
                updateBuilder.show();
                return;
            case 10:
                TriggerCreationModel triggerHolder = ((TriggerCreationActivity) this.target).triggerHolder;
                // The trigger's enabled value is read here on the click thread and passed into the
                // worker, which therefore uses the value as it was at click time.
                new Thread(new ActivityTaskRunnable(1, triggerHolder, triggerHolder.trigger.enabled)).start();
                return;
            case 11:
                // Choosing a friend ends this screen, returning the Friend under
                // "extra_result_user" with RESULT_OK.
                Friend friend = ((Friend) this.target);
                Intent resultIntent = new Intent();
                // Both calls cast the clicked view's context to Activity, so the view must sit
                // directly in an Activity context.
                resultIntent.putExtra("extra_result_user", friend);
                ((Activity) v.getContext()).setResult(Activity.RESULT_OK, resultIntent);
                ((Activity) v.getContext()).finish();
                return;
            case 12:
                // The sheet activity and the clicked view are forwarded to that class's static
                // helper.
                BaseSheetActivity.i((BaseSheetActivity) this.target, v);
                return;
            default:
                // Every unmatched action code ends here, so target must then be an
                // InformationZoneView, which is forwarded with the view.
                InformationZoneView.c((InformationZoneView) this.target, v);
        }
    }
}
