/*
 * Loads the invitation groups of the current location in two steps run by this same class. Step 0
 * runs on a background thread, stores the groups on the presenter and posts step 1 to the main
 * looper. Step 1 hands the stored groups to the activity; any step other than 0 acts as that
 * display step.
 */
package app.invitations;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.models.Location;

import org.json.JSONException;

public final class InvitationLoadTask implements Runnable {
    public final InvitationListPresenter presenter;
    public final int step;

    public InvitationLoadTask(InvitationListPresenter presenter, int step) {
        this.step = step;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        switch (step) {
            case 0:
                var location = Location.getCurrentLocation((ZalnovelActivity) presenter.host);
                try {
                    // A failed load is only logged; step 1 is still posted and shows whatever
                    // groups the presenter already held, possibly null.
                    presenter.groups = presenter.dataLoader.loadInvitationGroups(((ZalnovelActivity) presenter.host).getApplicationContext(), location.uid);
                } catch (JSONException | InvitationGroupManager.UnknownErrorException e) {
                    e.printStackTrace();
                }

                new Handler(Looper.getMainLooper()).post(new InvitationLoadTask(presenter, 1));
                break;

            default:
                var groups = presenter.groups;
                ((InvitationListActivity) presenter.host).showItems(groups);
                break;
        }
    }
}
