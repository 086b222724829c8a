/*
 * Dispatches clicks for many screens through one listener, with the mode given at construction
 * choosing both the branch and the type that target is cast to. Several branches start background
 * work on a new Thread (network setup, garage-door test, trigger action, group creation). Others
 * start activities for a result, toggle views or close a dialog. Target must match the mode, or
 * the cast fails with ClassCastException at click time. Mode 12 and the default branch forward the
 * click to static methods of library views.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import app.data.UserInvitation;
import app.devices.GarageDoorTestAdapter;
import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitations.InvitationSession;
import app.protect.ProtectMenuHolder;
import app.tasks.BackgroundTask;
import app.triggers.TriggerActionRunnable;
import app.triggers.TriggerCreationModel;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionLocationSelectionActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.stripe.android.stripe3ds2.views.ChallengeFragment;
import com.stripe.android.stripe3ds2.views.InformationZoneView;
import device.ui.ConnectingDialogFragment;
import subscriptions.SubscriptionInfoState;
import subscription.SubscriptionInfoView;

public final class ClickHandler implements View.OnClickListener
{
    /**
     * Handled values are 0, 1 and 3 to 12; any other value, 2 included, reaches the default
     * branch.
     */
    private final int mode;
    /**
     * The screen, adapter, holder or dialog that the branch works on; its class is fixed by mode.
     */
    private final Object target;

    public ClickHandler(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            case 0:
            {
                // Mode 0: the busy dialog is shown before the thread starts, so it is on screen
                // for the whole configuration run.
                BrainConnectionConfigActivity activity = (BrainConnectionConfigActivity) target;
                String message = activity.getString(R.string.global_device_setting_network_configuring);
                (activity.busyIndicator = new ConnectingDialogFragment(message)).prepare();
                activity.busyIndicator.show(activity.getSupportFragmentManager(), "Loading");
                String networkName = activity.ssidEdit.getText().toString();
                String password = activity.passwordEdit.getText().toString();
                BrainConnectionPresenter presenter = activity.helper;
                // Network name and password are read on the main thread and passed as plain
                // strings to the background task (BackgroundTaskRunnable case 0).
                new Thread(new BackgroundTaskRunnable(presenter, networkName, password, 0)).start();
            }
            break;
            case 1:
            {
                // Mode 1 only changes visibility on currentHolder, which must already be set when
                // the click arrives.
                VideoListAdapter adapter = (VideoListAdapter) target;
                // Switcher button of the video row: the play icon gives way to the progress view
                // while the stream switches.
                adapter.currentHolder.playIcon.setVisibility(View.INVISIBLE);
                adapter.currentHolder.progressView.setVisibility(View.VISIBLE);
                return;
            }
            case 3:
            {
                GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) target;
                // Mode 3: the current location UID is read on the main thread and handed to
                // BackgroundTask 12 together with the adapter.
                String currentLocationUID = Location.getCurrentLocationUID(adapter.context);
                new Thread(new BackgroundTask(12, adapter, currentLocationUID)).start();
            }
            break;
            case 4:
            {
                ZalnovelSuperuserSettingsActivity activity = (ZalnovelSuperuserSettingsActivity) target;
                // Mode 4 flips the beacon detector section. Only VISIBLE counts as shown, so a
                // section that is INVISIBLE also becomes VISIBLE.
                if (activity.beaconDetectorContent.getVisibility() == View.VISIBLE)
                    activity.beaconDetectorContent.setVisibility(View.GONE);
                else
                    activity.beaconDetectorContent.setVisibility(View.VISIBLE);
                activity.refreshViews();
            }
            break;
            case 5:
            {
                // Mode 5 opens the schedule screen with the session's invitation; the edited
                // schedule comes back under request code 2.
                InvitationSession session = ((InvitationCreationActivity) target).session;
                ComponentActivity activity = (ZalnovelActivity) session.activity;
                Intent intent = new Intent(activity, InvitationScheduleActivity.class);
                intent.putExtra("schedule", session.invitation);
                activity.startActivityForResult(intent, 2);
            }
            break;
            case 6:
            {
                InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) target;
                String groupName = adapter.groupName;
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
                UserInvitation group = presenter.group;
                // The name is copied into the group before it is checked, so a null name is stored
                // even when the toast rejects it.
                group.name = groupName;
                GroupCreationHostView view = presenter.view;
                // The checks run in order: a null name fails first, then type 3 with no roomUids.
                // The confirmation dialog is shown only when both pass. An empty string is not
                // null, so it passes the name check.
                if (groupName == null)
                {
                    InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) view;
                    Toast.makeText(activity, R.string.invitation_group_error_invalid_name, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Invitation invitation = group.invitationParams;
                    if (invitation.type == 3 && invitation.roomUids == null)
                    {
                        InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) view;
                        Toast.makeText(activity, R.string.invitation_group_error_invalid_room, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Both dialogs share this cancel listener and are not cancelable, so one
                        // of the two buttons must be pressed to leave them.
                        device.ui.CancelClickListener cancelListener = device.ui.CancelClickListener.INSTANCE;
                        // Both branches ask the same question: a new group (mode 1) is created by
                        // GroupCreateTask, an edited one is updated (ConfirmDialogListener 3 ->
                        // InvitationsLoadTask 13).
                        if (presenter.mode == 1)
                        {
                            Context context = (InvitationGroupCreationActivity) view;
                            new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.invitation_group_add_pack_confirmation_question,
                                            groupName)).setCancelable(false)
                                    .setPositiveButton(R.string.global_accept, (dialog, which) -> new Thread(new GroupCreateTask(presenter)).start())
                                    .setNegativeButton(R.string.global_cancel, cancelListener).show();
                        }
                        else
                        {
                            InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) view;
                            new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.invitation_group_add_pack_confirmation_question,
                                            groupName)).setCancelable(false)
                                    .setPositiveButton(R.string.global_accept, new ConfirmDialogListener(activity, 3))
                                    .setNegativeButton(R.string.global_cancel, cancelListener).show();
                        }
                    }
                }
            }
            break;
            case 7:
            {
                // Mode 7 opens the device logs screen with code 1; it uses startActivity, so no
                // result comes back.
                Context activity = (ProtectMenuActivity) ((ProtectMenuHolder) target).activity;
                Intent intent = new Intent(activity, ZalnovelDeviceLogsActivity.class);
                intent.putExtra("code", 1);
                activity.startActivity(intent);
            }
            break;
            case 8:
            {
                // Mode 8 starts location selection from the view held by the subscription state;
                // the choice comes back under request code 2.
                SubscriptionInfoState state = ((SubscriptionInfoActivity) target).state;
                SubscriptionInfoView view = state.view;
                Intent intent = new Intent((Context) view, SubscriptionLocationSelectionActivity.class);
                ((ZalnovelActivity) view).startActivityForResult(intent, 2);
            }
            break;
            case 9:
            {
                ZalnovelTriggerScheduleActivity activity = (ZalnovelTriggerScheduleActivity) target;
                // Mode 9 validates the time event first. Only when validate throws nothing does
                // the screen return the event with RESULT_OK and finish.
                try
                {
                    activity.timeEvent.validate(activity.getApplicationContext());
                    Intent intent = new Intent();
                    intent.putExtra("event", activity.timeEvent);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                catch (Trigger.TimeEvent.NoDaySelectedException e)
                {
                    // No day selected: the screen stays open and a toast asks for days.
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.error_trigger_schedule_no_days), Toast.LENGTH_SHORT).show();
                }
                catch (Trigger.Event.InvalidTriggerEventException e)
                {
                    // Any other invalid time event also leaves the screen open, with its own
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.invalid_time_selected), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 10:
            {
                // Mode 10 hands the trigger model to TriggerActionRunnable 0 on a new thread.
                TriggerCreationModel model = ((TriggerCreationActivity) target).triggerHolder;
                new Thread(new TriggerActionRunnable(model, 0)).start();
            }
            break;
            // Mode 11 only closes the dialog given as target.
            case 11:
                ((androidx.appcompat.app.AlertDialog) target).dismiss();
                break;
            case 12:
                // The click view is passed through unchanged.
                ChallengeFragment.e((ChallengeFragment) target, v);
                break;
            default:
                // Serves every unlisted mode; target must then be an InformationZoneView.
                InformationZoneView.b((InformationZoneView) target, v);
                break;
        }
    }
}
