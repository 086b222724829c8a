/*
 * Supplies the pages of the invitation screen: the invitations list at position 0 and the groups
 * page at any other position. Each fragment is created lazily on first request and cached, so
 * repeated getItem calls return the same instance, and both get the host as their presenter. A
 * superguest sees only the first page.
 */
package app.invitations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.sentiolibrary.models.Location;

public final class InvitationPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public final InvitationListView host;
    public InvitationListFragment invitationsPage;
    public InvitationsFragment groupsPage;


    public InvitationPagerAdapter(@NonNull androidx.fragment.app.FragmentManager fragmentManager, @NonNull InvitationListView host) {
        // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on
        // screen is resumed.
        super(fragmentManager, 1);
        this.host = host;
    }

    @Override
    public int getCount() {
        var location = Location.getLocation((Context) ((InvitationListActivity) host).presenter.host);
        // The location is read again on every call, so the page count follows the user's current
        // role: 1 for a superguest, otherwise 2.
        return location.userSettings.isSuperguest() ? 1 : 2;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (invitationsPage == null) {
                invitationsPage = new InvitationListFragment();
                invitationsPage.presenter = host;
            }
            return invitationsPage;
        }

        if (groupsPage == null) {
            groupsPage = new InvitationsFragment();
            groupsPage.presenter = host;
        }
        return groupsPage;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return ((Context) host).getString(R.string.invitations);
        }
        return ((Context) host).getString(R.string.global_groups);
    }
}
