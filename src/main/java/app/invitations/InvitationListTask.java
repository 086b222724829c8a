package app.invitations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import org.json.JSONException;

import java.util.ArrayList;

import app.data.UserInvitation;
import app.tasks.BackgroundTask;

/**
 * Background loads of the invitation list screen. Kind 0 fetches the location's invitation groups
 * (invitation/group/list), keeps them on the presenter (the search filters them) and shows them on
 * the groups page.
 */
public final class InvitationListTask implements Runnable {

    public final InvitationListPresenter presenter;
    public final int kind;

    public InvitationListTask(InvitationListPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (this.kind) {
            default: {
                Context context = (Context) this.presenter.host;
                try {
                    ArrayList<UserInvitation> groups = InvitationGroupManager.getInstance(context)
                            .fetchGroupList(this.presenter.location.uid);
                    this.presenter.groups = groups;
                    new Handler(Looper.getMainLooper()).post(new BackgroundTask(15, this.presenter, groups));
                } catch (JSONException | InvitationGroupManager.UnknownErrorException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
