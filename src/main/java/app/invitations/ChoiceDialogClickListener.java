package app.invitations;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.util.Calendar;

import app.background.UiTask;
import app.data.CardInfo;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.location.LocationTask;
import app.reservations.tasks.ReservationConfigController;

/**
 * Dialog buttons that start a choice; kind picks the branch and the types of the target and the
 * payload.
 * <ul>
 * <li>1: invitation group screen, "delete" on an invitation of the group (target the group
 * adapter, payload the invitation): asks for confirmation, then removes it.</li>
 * <li>3: home screen, "configure" on a card that is not configured yet (target the activity,
 * payload the scanned CardInfo): the card's group is set up (the wizard or the group form).</li>
 * <li>4: room reservation settings, OK on the "from" time picker (target the activity, payload the
 * picker view): sets the schedule's begin time.</li>
 * </ul>
 */
public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ChoiceDialogClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any kind other than 1 and 3 takes the default branch, so its target and payload must be
        // the reservation activity and a picker view, or the casts throw ClassCastException.
        switch (this.kind) {
            case 1: {
                InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) this.target;
                Invitation invitation = (Invitation) this.payload;
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
                Context context = (Context) presenter.view;
                // This click removes nothing by itself; the removal runs only from the positive
                // button of this second dialog, on a new thread.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.invitation_delete_from_group_confirmation)
                        .setPositiveButton(R.string.global_delete,
                                (confirm, button) -> new Thread(new UiTask(7, presenter, invitation)).start())
                        .setNegativeButton(R.string.global_cancel, null)
                        .show();
                break;
            }
            case 3: {
                LocationMainActivity activity = (LocationMainActivity) this.target;
                CardInfo cardInfo = (CardInfo) this.payload;
                LocationMainPresenter presenter = activity.presenter;
                // The thread below gets the application context, not the activity.
                Context context = activity.getApplicationContext();
                // The card and location lookups block, so they run off the main thread. If the
                // card lookup throws, the error is only printed and LocationTask does not run.
                new Thread(() -> {
                    try {
                        Card card = presenter.locationRepository.getCard(context, cardInfo.code);
                        Location location = Location.getCurrentLocation(context);
                        // run() is called directly, so the task runs on this same thread.
                        new LocationTask(presenter, location, card, cardInfo, 0).run();
                    } catch (CardManager.UnknownErrorException | CardManager.CardNotExistsException
                             | CardManager.NoPermissionsForCardException e) {
                        e.printStackTrace();
                    }
                }).start();
                break;
            }
            default: {
                ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) this.target;
                View pickerView = (View) this.payload;
                Calendar calendar = activity.getCalendarFromPicker(pickerView);
                ReservationConfigController controller = activity.presenter;
                RoomSchedule settings = controller.settings;
                Context context = (Context) controller.activity;
                Calendar end = settings.endCalendar(context);
                boolean endChanged = false;
                if (end != null) {
                    // The end's minute follows the chosen begin time, as the begin's follows a
                    // chosen end.
                    int endMinute = end.get(Calendar.MINUTE);
                    int minute = calendar.get(Calendar.MINUTE);
                    if (endMinute != minute) {
                        // The change is made on a copy, so the stored end stays as it was unless
                        // the begin is accepted below. Choosing 09:30 with an end of 18:45 gives
                        // 18:30.
                        end = (Calendar) end.clone();
                        end.set(Calendar.MINUTE, minute);
                        endChanged = true;
                    }
                }
                // With no end set, the begin is accepted as is; otherwise it must come before it.
                // The check gets a copy, since it moves an earlier end to the next day.
                if (end == null || controller.validateTimeRange(calendar, (Calendar) end.clone())) {
                    if (endChanged) {
                        settings.setEnd(context, end);
                    }
                    settings.setBegin(context, calendar);
                }
                // This runs whether or not the time was accepted, so the views show the stored
                // schedule and a rejected choice does not stay on screen.
                activity.refreshViews(controller.settings, controller.editing);
                break;
            }
        }
    }
}
