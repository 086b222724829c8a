/*
 * Routes clicks from many screens and list rows through one listener, choosing the action by mode
 * and casting target and extra to the objects that action needs. The actions take a few shapes:
 * dismissing a dialog and then setting a flag or starting work on a new Thread; adjusting a
 * counter on the activity and rewriting a label; building an Intent with extras to open another
 * screen, some for a result; or showing a confirmation or time picker dialog whose buttons hand
 * off to other listener classes. Mode 13 and every unlisted mode delegate to static helpers of two
 * check classes.
 */
package app.callbacks;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.zalnovel.location.LocationLogsActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerDevicesActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerOptionsActivity;
import com.sylemex.zalnovel.user.checks.BatteryOptimizationStockCheck;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationGPSEnabledCheck;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.Location;

import app.actions.ActionTask;
import app.background.TaskRunner;
import app.devices.GeofenceCallbackHolder;
import app.devices.GeofenceListAdapter;
import app.devices.NfcDeviceAdapter;
import app.devices.DeviceController;
import app.invitation.ui.ActionDialogListener;
import app.invitation.ui.InvitationGroupAdapter;
import app.invitations.SubinvitationListAdapter;
import app.invitations.InvitationSharer;
import app.invitations.CreateInvitationTask;
import app.location.LocationLogAdapter;
import app.location.LocationLogPresenter;
import app.location.LocationLogContext;
import app.data.UserInvitation;
import app.protect.ProtectMenuHolder;
import app.protect.ScheduleEndTimeListener;
import app.utilities.AppUtils;
import util.ActionType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DeviceClickListener implements View.OnClickListener
{
    /**
     * Target and extra are typed Object because their classes differ per mode; a pair that doesn't
     * match the mode fails with a ClassCastException in onClick.
     */
    public final Object extra;
    /**
     * Values 0 to 12 pick a case below; 13 runs the battery optimization check, and any other
     * value runs the GPS check.
     */
    public final int mode;
    public final Object target;

    public DeviceClickListener(int mode, Object target, Object extra)
    {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.mode)
        {
            case 0:
            {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) target;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) extra;
                // Closes the dialog and sets the presenter's stopped flag; no thread is started
                // here.
                dialog.dismiss();
                activity.presenter.stopped = true;
                return;
            }
            case 1:
            {
                DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) target;
                DeviceSettingsAdapter.ThermostatHolder holder = (DeviceSettingsAdapter.ThermostatHolder) extra;
                // Devices of any other type ignore the click.
                if (adapter.device.type == Device.DeviceType.THERMOSTAT)
                {
                    // The clicked button decides: Cool is sent as 1, Heat as 0.
                    int coolMode = view.getId() != R.id.btnCool ? 0 : 1;
                    DevicePresenter presenter = ((DeviceSettingsActivity) adapter.host).presenter;
                    // The chosen mode goes to a DeviceSettingsValueTask on a new thread, so the
                    // device call does not run inside the click handler.
                    new Thread(new DeviceSettingsValueTask(coolMode, 0, presenter)).start();
                }
                return;
            }
            case 2:
            {
                MovementConfigActivity activity = (MovementConfigActivity) target;
                TextView timeoutView = (TextView) extra;
                int id = view.getId();
                // Decrease stops at 0, while increase has no upper bound; a timeout of 0 stays 0
                // on decrease and shows "0s". Any other button id only refreshes the label, for
                // example 5 as "5s".
                if (id == R.id.btnDecreaseTimeout)
                {
                    if (activity.timeout > 0)
                    {
                        activity.timeout--;
                    }
                }
                else if (id == R.id.btnIncreaseTimeout)
                {
                    activity.timeout++;
                }
                timeoutView.setText(activity.timeout + "s");
                return;
            }
            case 3:
            {
                // "Force exit" of a row of the geofence list: the zone is left on a new thread
                // (TaskRunner case 6), which then marks the row as outside.
                GeofenceListAdapter adapter = (GeofenceListAdapter) target;
                GeofenceListAdapter.GeofenceItem item = (GeofenceListAdapter.GeofenceItem) extra;
                String value = item.geofenceId;
                GeofenceCallbackHolder presenter = adapter.activity.presenter;
                new Thread(new TaskRunner(6, presenter, value)).start();
                return;
            }
            case 4:
            {
                // Starts ActionTask 14 with this row's device on a new thread; the adapter's host
                // must be the NFC update screen.
                NfcDeviceAdapter adapter = (NfcDeviceAdapter) target;
                Device device = (Device) extra;
                DeviceController presenter = ((NFCDeviceUpdateActivity) adapter.host).presenter;
                new Thread(new ActionTask(14, presenter, device)).start();
                return;
            }
            case 5:
            {
                // Example: a frequency of 3 drops to 2, and the label shows it rounded to 2
                // decimals; a frequency of 1 stays 1.
                ZalnovelDeviceScriptActivity activity = (ZalnovelDeviceScriptActivity) target;
                // The script frequency never goes below 1; it is shown the way the screen shows it.
                if (activity.frequency > 1L) {
                    activity.frequency -= 1L;
                }
                ((TextView) extra).setText(AppUtils.formatDouble(AppUtils.roundToDecimals(activity.frequency, 2)));
                return;
            }
            case 6:
            {
                // The "create" row under a place of the sub-invitation list: a new invitation to
                // that place (location, room or device, after the group's type code).
                SubinvitationListAdapter adapter = (SubinvitationListAdapter) target;
                SubinvitationListAdapter.Group group = (SubinvitationListAdapter.Group) extra;
                // The begin time is written in UTC with seconds forced to 00.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                format.setTimeZone(TimeZone.getTimeZone("utc"));
                Invitation invitation = new Invitation();
                invitation.status = 1;
                // The group's status plus one gives the invitation type, which ActionType.ordinal
                // turns into the code tested below.
                invitation.type = group.status + 1;
                invitation.objectUid = group.key;
                int type = ActionType.ordinal(invitation.type);
                String title = group.title;
                // The place's name goes to the field matching its type
                if (type == 1) {
                    invitation.locationName = title;
                } else if (type == 2) {
                    invitation.roomName = title;
                } else if (type == 3 || type == 4) {
                    invitation.deviceName = title;
                }
                // A sub-invitation always starts as an active guest invitation with no
                // sub-invitations of its own, beginning now and with no end.
                invitation.permission = Location.UserSettings.PermissionType.GUEST;
                invitation.subinvitations = 0;
                invitation.allowsSubinvitations = false;
                invitation.enabled = true;
                invitation.periodType = 2;
                invitation.begin = format.format(new Date());
                invitation.end = null;
                Context context = adapter.context;
                Intent intent = new Intent(context, InvitationCreationActivity.class);
                // The prepared invitation travels as the "base_invitation" extra, and the
                // adapter's context starts the creation screen.
                intent.putExtra("base_invitation", invitation);
                context.startActivity(intent);
                return;
            }
            case 7:
            {
                TransferLocationActivity activity = (TransferLocationActivity) target;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) extra;
                // The dialog is dismissed first; then a CreateInvitationTask with false and a null
                // third argument runs on a new thread.
                dialog.dismiss();
                InvitationSharer presenter = activity.presenter;
                new Thread(new CreateInvitationTask(presenter, false, null)).start();
                return;
            }
            case 8:
            {
                InvitationGroupAdapter adapter = (InvitationGroupAdapter) target;
                InvitationGroupAdapter.Item item = (InvitationGroupAdapter.Item) extra;
                UserInvitation pack = item.group;
                InvitationGroupAddPackActivity activity = adapter.activity;
                // Asks for confirmation and names the pack in the message. Only the accept button
                // hands the pack to ActionDialogListener, and setCancelable(false) stops back
                // presses or outside taps from closing the dialog, so one of the two buttons must
                // be chosen.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                String message = activity.getString(R.string.invitation_group_add_pack_confirmation_question, pack.name);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.global_accept, new ActionDialogListener(activity, pack, 0));
                builder.setNegativeButton(R.string.global_cancel, AppUtils.cancelListener);
                builder.setCancelable(false);
                builder.show();
                return;
            }
            case 9:
            {
                LocationLogAdapter adapter = (LocationLogAdapter) target;
                LogEntry entry = (LogEntry) extra;
                LocationLogPresenter presenter = ((LocationLogsActivity) adapter.activity).presenter;
                String deviceId = entry.uid;
                LocationLogContext logView = presenter.activity;
                // An entry with a non-empty uid points at a device: the device is looked up
                // locally, and its info screen opens only if it is found; otherwise nothing
                // happens.
                if (deviceId != null && deviceId.length() > 0)
                {
                    // The presenter's activity is used both as a Context and as a
                    // ZalnovelActivity, so it must be both.
                    Context context = (Context) logView;
                    Device device = Device.getDevice(context, entry.uid);
                    if (device != null)
                    {
                        Intent intent = new Intent(context, DeviceInfoActivity.class);
                        intent.putExtra("device", device);
                        ((ZalnovelActivity) logView).startActivity(intent);
                    }
                }
                else
                {
                    // Entries without a device open the setup wizard or the location settings, depending on their type
                    switch (entry.logType.ordinal())
                    {
                        // Type ordinals 80 to 86 open the configure wizard with the initial checks
                        // that currently fail, for request code 1.
                        case 80:
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        {
                            Context context = (Context) logView;
                            ArrayList<ZalnovelCheck> initialChecksWithErrors = ZalnovelCheckManager.getInitialChecksWithErrors(context);
                            Intent intent = new Intent(context, MobileConfigureWizard.class);
                            // The failing checks are passed as a parcelable list under "Checks".
                            intent.putParcelableArrayListExtra("Checks", initialChecksWithErrors);
                            ((ZalnovelActivity) logView).startActivityForResult(intent, 1);
                            break;
                        }
                        // Ordinal 90 opens the location settings for the presenter's location; any
                        // other type does nothing.
                        case 90:
                        {
                            Intent intent = new Intent((Context) logView, LocationSettingsActivity.class);
                            intent.putExtra("location_info", presenter.location);
                            ((ZalnovelActivity) logView).startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            case 10:
            {
                ProtectMenuHolder holder = (ProtectMenuHolder) target;
                Device device = (Device) extra;
                // Opens the device info screen for the device bound to this protect menu row.
                ProtectMenuActivity activity = (ProtectMenuActivity) holder.host;
                Intent intent = new Intent(activity, DeviceInfoActivity.class);
                intent.putExtra("device", device);
                activity.startActivity(intent);
                return;
            }
            case 11:
            {
                ProtectConfigActivity activity = (ProtectConfigActivity) target;
                TextView endView = (TextView) extra;
                Date date;
                try
                {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Location location = (Location) activity.controller.data;
                    // The picker starts from the stored schedule end. An end that is null, empty
                    // or not in the form "yyyy-MM-dd HH:mm:ss" falls back to 23:59:00.
                    if (location.protectScheduleEnd == null || location.protectScheduleEnd.isEmpty())
                    {
                        date = new SimpleDateFormat("hh:mm:ss").parse("23:59:00");
                    }
                    else
                    {
                        try
                        {
                            date = format.parse(((Location) activity.controller.data).protectScheduleEnd);
                        }
                        catch (ParseException e)
                        {
                            // An unreadable end falls back to the end of the day
                            date = new SimpleDateFormat("hh:mm:ss").parse("23:59:00");
                        }
                    }
                }
                catch (ParseException e)
                {
                    // Reached only if the fallback parse fails; no picker is shown in that case.
                    e.printStackTrace();
                    return;
                }
                // Only the hour and minute of the parsed time seed the picker, which is shown in
                // 24-hour mode; the calendar and the label go to ScheduleEndTimeListener.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                new TimePickerDialog(activity, new ScheduleEndTimeListener(activity, calendar, endView),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                return;
            }
            case 12:
            {
                ZalnovelTriggerDevicesActivity.DeviceAdapter adapter = (ZalnovelTriggerDevicesActivity.DeviceAdapter) target;
                Device device = (Device) extra;
                ZalnovelTriggerDevicesActivity activity = (ZalnovelTriggerDevicesActivity) adapter.context;
                Intent intent = new Intent(activity, ZalnovelTriggerOptionsActivity.class);
                // The trigger screen's own request code is forwarded as an extra, while the
                // options screen itself is started with request code 0.
                intent.putExtra("request_code", activity.requestCode);
                intent.putExtra("device", device);
                activity.startActivityForResult(intent, 0);
                return;
            }
            case 13:
                // Mode 13 hands the click, and the activity passed as extra, to the battery
                // optimization check.
                BatteryOptimizationStockCheck.dispatchClick((BatteryOptimizationStockCheck) target, (Activity) extra, view);
                return;
            default:
                // Any unlisted mode, negative values included, lands here and calls the GPS
                // check's launchLocationSettings with the activity and the view.
                ZalnovelLocationGPSEnabledCheck.launchLocationSettings((ZalnovelLocationGPSEnabledCheck) target, (Activity) extra, view);
                return;
        }
    }
}
