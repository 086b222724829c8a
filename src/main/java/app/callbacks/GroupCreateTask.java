package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;

import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.GroupUpdateToastTask;
import app.invitation.ui.InvalidCardToastTask;

/**
 * Creates the invitation group of the creation screen (mode 1: a new group for the scanned card)
 * off the main thread, after the user confirmed it (ClickHandler case 6), the counterpart of
 * InvitationsLoadTask case 13 which updates an existing group. On success the screen closes with
 * RESULT_OK; each refusal of the server shows its message: 590 invalid card, 591 used card, 599
 * sub-invitations with a duration, anything else the unknown error.
 */
public final class GroupCreateTask implements Runnable {
    public final GroupCreationPresenter presenter;

    public GroupCreateTask(GroupCreationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        GroupCreationPresenter presenter = this.presenter;
        GroupCreationHostView view = presenter.view;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The group field is replaced only when the call returns. On any exception it keeps
            // the group that was sent.
            presenter.group = presenter.api.createInvitationGroup(presenter.group, presenter.card);
            // The screen closes on the main thread, and RESULT_OK tells the caller that a group
            // was created.
            main.post(() -> {
                InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) view;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            });
        } catch (com.sylemex.sentiolibrary.managers.CardManager.CardNotExistsException e) {
            e.printStackTrace();
            main.post(new InvalidCardToastTask(view, 0));
        } catch (com.sylemex.sentiolibrary.managers.CardManager.CardAlreadyUsedException e) {
            e.printStackTrace();
            main.post(() -> {
                InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) view;
                Toast.makeText(activity, R.string.error_591_used_card, Toast.LENGTH_SHORT).show();
            });
        } catch (com.sylemex.sentiolibrary.managers.InvitationGroupManager.GroupConfigurationNotCompatibleException e) {
            e.printStackTrace();
            main.post(new GroupUpdateToastTask(view, 0));
        } catch (Exception e) {
            e.printStackTrace();
            main.post(new InvalidCardToastTask(view, 1));
        }
    }
}
