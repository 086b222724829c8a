/*
 * Dispatches view clicks for many unrelated screens through one listener type. caseId picks the
 * branch, and target and payload are cast to whatever types that branch expects, so a handler
 * built with a mismatched pair fails with ClassCastException only when clicked. Branches either
 * change a counter shown in a TextView, open another activity with extras, replace a dialog, or
 * start work on a new thread. Case 2 is the only branch that also posts a result back to the main
 * looper itself. Any caseId outside 0 to 9 goes to the battery-optimization check.
 */
package app.callbacks;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import account.LocationShareAdapter;
import app.devices.GeofenceListAdapter;
import app.devices.GeofenceCallbackHolder;
import app.devices.NfcDeviceAdapter;
import app.invitations.InvitationListAdapter;
import app.invitations.InvitationListPresenter;
import app.invitations.InvitationListView;
import app.invitations.TransferDialogListener;
import app.data.Friend;
import app.data.UserInvitation;
import app.protect.ScheduleBeginTimeListener;
import app.background.TaskRunnable2;
import app.tasks.BackgroundTask;
import app.utilities.AppUtils;
import device.ui.ConnectingDialogFragment;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.legacy.ZalnovelWatchConfigurationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigListActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.triggers.TriggerEventTypeActivity;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.user.checks.BatteryOptimizationSamsungCheck;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Set once at construction; each value from 0 to 9 has its own branch, and every other value,
     * including negatives, reaches default.
     */
    public final int caseId;
    /**
     * The object the branch acts on, cast per branch, for example MovementConfigActivity in case 0
     * and GeofenceListAdapter in case 1; it is never type-checked before the cast.
     */
    public final Object target;
    /**
     * A TextView in cases 0, 3 and 7, a model item in cases 1, 2, 4, 6, 8 and 9, an AlertDialog in
     * case 5 and an Activity in default.
     */
    public final Object payload;

    public ClickHandler2(int caseId, Object target, Object payload) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseId) {
            case 0: { // movement delay in seconds
                MovementConfigActivity activity = (MovementConfigActivity) this.target;
                TextView secondsView = (TextView) this.payload;
                int id = v.getId();
                // One handler serves both buttons; a click from any other view id changes nothing
                // and only rewrites the label.
                if (id != R.id.btnDecrease) {
                    if (id == R.id.btnIncrease) {
                        activity.frequency++;
                    }
                } else {
                    int seconds = activity.frequency;
                    // The decrease stops at zero: frequency 3 becomes 2, while 0 stays 0 and the
                    // label still reads 0s. The increase has no upper limit.
                    if (seconds > 0) {
                        seconds--;
                        activity.frequency = seconds;
                    }
                }
                secondsView.setText(activity.frequency + "s");
                break;
            }
            case 1: { // geofence
                GeofenceListAdapter adapter = (GeofenceListAdapter) this.target;
                GeofenceListAdapter.GeofenceItem item = (GeofenceListAdapter.GeofenceItem) this.payload;
                String id = item.geofenceId;
                GeofenceCallbackHolder presenter = adapter.activity.presenter;
                // The zone is entered on a new thread (TaskRunnable2 case 5), so the click handler
                // returns without waiting for it.
                new Thread(new TaskRunnable2(5, presenter, id)).start();
                break;
            }
            case 2: { // NFC device update
                NfcDeviceAdapter adapter = (NfcDeviceAdapter) this.target;
                Device device = (Device) this.payload;
                NFCDeviceUpdateActivity activity = (NFCDeviceUpdateActivity) adapter.activity;
                // The loading dialog is kept on the activity so the main-looper callback below can
                // find it and dismiss it.
                String message = activity.getString(R.string.updating);
                (activity.loadingDialog = new ConnectingDialogFragment(message)).prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                // Downloads the device's NFC card list (device/nfc/list) off the main thread and
                // keeps it in place of the one stored for the device; the screen then shows the
                // list's datetime (updateDevice), or the unknown error when the download fails.
                final Device listDevice = device;
                new Thread(() -> {
                    String datetime = null;
                    boolean kept;
                    try {
                        // getNfcList runs here on the worker thread; any exception from it or from
                        // the database calls jumps to the catch and leaves kept false.
                        app.data.PacketQueryResult list =
                                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity).getNfcList(listDevice.uid);
                        list.deviceUid = listDevice.uid;
                        com.sylemex.sentiolibrary.managers.DatabaseManager database =
                                com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(activity);
                        database.deleteCardPackets(list);
                        database.saveCardPackets(list);
                        datetime = list.datetime;
                        kept = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        kept = false;
                    }
                    // kept and datetime are each assigned in more than one place, so they are not
                    // effectively final; these final copies let the main-looper lambda capture
                    // them.
                    final boolean done = kept;
                    final String keptAt = datetime;
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        // The dialog is dismissed only if it is still set and showing.
                        if (activity.loadingDialog != null && activity.loadingDialog.isDialogShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                        if (done) {
                            activity.updateDevice(listDevice.uid, keptAt);
                        } else {
                            android.widget.Toast.makeText(activity, R.string.unknown_error, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }).start();
                break;
            }
            case 3: {
                ZalnovelDeviceScriptActivity activity = (ZalnovelDeviceScriptActivity) this.target;
                // The script frequency goes up by one and is shown the way the screen shows it.
                activity.frequency += 1L;
                ((TextView) this.payload).setText(AppUtils.formatDouble(AppUtils.roundToDecimals(activity.frequency, 2)));
                break;
            }
            case 4: { // invitations list
                InvitationListAdapter adapter = (InvitationListAdapter) this.target;
                Invitation invitation = (Invitation) this.payload;
                // The host's presenter field is cast to InvitationListActivity to reach that
                // activity's presenter.
                InvitationListPresenter presenter = ((InvitationListActivity) adapter.host.presenter).presenter;
                // A grouped invitation never reaches the creation screen: the inner break ends
                // only the loop, and the break after the loop ends the case whether or not a
                // listed group matched the uid.
                if (invitation.invitationGroupUid != null) {
                    // open the group the invitation belongs to, if it is listed
                    Iterator iterator = presenter.groups.iterator();
                    while (iterator.hasNext()) {
                        UserInvitation group = (UserInvitation) iterator.next();
                        if (invitation.invitationGroupUid.equals(group.uid)) {
                            presenter.openCreateGroup(group);
                            break;
                        }
                    }
                    break;
                }
                InvitationListView listView = presenter.host;
                // The view is cast to Context and to ZalnovelActivity, so the presenter's view must
                // be an activity.
                Intent intent = new Intent((Context) listView, InvitationCreationActivity.class);
                intent.putExtra("invitation", invitation);
                ((ZalnovelActivity) listView).startActivityForResult(intent, 1001);
                break;
            }
            case 5: {
                TransferLocationActivity activity = (TransferLocationActivity) this.target;
                AlertDialog dialog = (AlertDialog) this.payload;
                // The clicked dialog is closed before the confirmation is built, so the two are
                // not on screen together.
                dialog.dismiss();
                // One-element array so the button listeners can reach the dialog that is assigned
                // only after builder.show() returns.
                AlertDialog[] dialogs = {null};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setMessage(R.string.transfer_temporary_expiry_time_dialog);
                // Only the yes listener gets the shared array, because it needs the shown dialog;
                // the no listener is built from a kind number alone.
                builder.setPositiveButton(R.string.yes, new TransferDialogListener(0, activity, dialogs));
                builder.setNegativeButton(R.string.no, new app.invitations.DialogButtonListener(2));
                dialogs[0] = builder.show();
                break;
            }
            case 6: {
                LocationMainActivity activity = (LocationMainActivity) this.target;
                Location location = (Location) this.payload;
                // A click with no location does nothing.
                if (location != null) {
                    Context applicationContext = activity.getApplicationContext();
                    // The intent is built on the application context but started from the
                    // activity.
                    Intent intent = new Intent(applicationContext, ReservationConfigListActivity.class);
                    intent.putExtra("location", location);
                    activity.startActivity(intent);
                }
                break;
            }
            case 7: { // start time
                ProtectConfigActivity activity = (ProtectConfigActivity) this.target;
                TextView timeView = (TextView) this.payload;
                // Stored begin values have the form yyyy-MM-dd HH:mm:ss; only the hour and minute
                // reach the picker, so a stored time of 08:30:00 opens it at 8:30.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    // controller.data must hold a Location; a null or empty begin value opens the
                    // picker at midnight.
                    Location location = (Location) activity.controller.data;
                    if (location.protectScheduleBegin != null && !location.protectScheduleBegin.isEmpty()) {
                        try {
                            date = format.parse(((Location) activity.controller.data).protectScheduleBegin);
                        } catch (ParseException e) {
                            // fall back to midnight when the stored value can't be parsed
                            date = new SimpleDateFormat("hh:mm:ss").parse("00:00:00");
                        }
                    } else {
                        date = new SimpleDateFormat("hh:mm:ss").parse("00:00:00");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    break;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                ScheduleBeginTimeListener listener = new ScheduleBeginTimeListener(activity, calendar, timeView);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // true selects the 24-hour picker, matching the HH field of the stored format.
                new TimePickerDialog(activity, listener, hour, minute, true).show();
                break;
            }
            case 8: {
                TriggerCreationActivity activity = (TriggerCreationActivity) this.target;
                Trigger trigger = (Trigger) this.payload;
                Intent intent = new Intent(activity, TriggerEventTypeActivity.class);
                Trigger.TimeEvent timeEvent = trigger.timeEvent;
                // Only one event goes into the extra: the first non-null of time, localization,
                // device and protect, in that order. A trigger with none still opens the screen,
                // just without an event extra.
                if (timeEvent != null) {
                    intent.putExtra("event", timeEvent);
                } else {
                    Trigger.LocalizationEvent localizationEvent = trigger.localizationEvent;
                    if (localizationEvent != null) {
                        intent.putExtra("event", localizationEvent);
                    } else {
                        Trigger.DeviceEvent sensorEvent = trigger.deviceEvent;
                        if (sensorEvent != null) {
                            intent.putExtra("event", sensorEvent);
                        } else {
                            Trigger.ProtectEvent stateEvent = trigger.protectEvent;
                            if (stateEvent != null) {
                                intent.putExtra("event", stateEvent);
                            }
                        }
                    }
                }
                // Request code 1 marks the result returned by the event type screen.
                activity.startActivityForResult(intent, 1);
                break;
            }
            case 9: { // user logs
                LocationShareAdapter adapter = (LocationShareAdapter) this.target;
                Friend friend = (Friend) this.payload;
                UserFriendsActivity activity = (UserFriendsActivity) adapter.host;
                // A friend who wears a tracked watch opens the watch's configuration.
                if (friend.watchUid != null && !friend.watchUid.isEmpty()) {
                    activity.startActivity(new Intent(activity, ZalnovelWatchConfigurationActivity.class)
                            .putExtra("user", friend.toJson().toString()));
                    break;
                }
                Intent intent = new Intent(activity, ZalnovelUserLogsActivity.class);
                intent.putExtra("current_position", friend);
                // my_position is false and uid carries the friend's id, alongside the Friend under
                // current_position.
                intent.putExtra("my_position", false);
                intent.putExtra("uid", friend.uid);
                activity.startActivityForResult(intent, 110);
                break;
            }
            default:
                // target must be the check and payload the Activity; no other branch is tried
                // first.
                BatteryOptimizationSamsungCheck.dispatchClick((BatteryOptimizationSamsungCheck) this.target,
                        (Activity) this.payload, v);
                break;
        }
    }
}
