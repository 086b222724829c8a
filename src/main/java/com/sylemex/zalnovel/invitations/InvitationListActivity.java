/*
 * Shows a location's invitations in a two-page ViewPager: the first page is an invitation list,
 * and the second shows invitation groups through an InvitationGroupAdapter. Loaded data arrives
 * through showItems and updateInvitations, which this activity implements as the
 * InvitationListView. Searches and onResume reset the presenter's paging and filter and call
 * refresh; for the second page, searches start a BackgroundTask instead. Creating an invitation
 * starts InvitationCreationActivity with request code 1000. A successful result lowers the
 * location's remaining-invitation count before onResume refreshes the list.
 */
package com.sylemex.zalnovel.invitations;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import app.data.UserInvitation;
import app.invitations.InvitationGroupAdapter;
import app.invitations.InvitationListAdapter;
import app.invitations.InvitationListFragment;
import app.invitations.InvitationListPresenter;
import app.invitations.InvitationListView;
import app.invitations.InvitationPagerAdapter;
import app.invitations.InvitationsFragment;
import app.tasks.BackgroundTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.List;

public class InvitationListActivity extends ZalnovelActivity implements InvitationListView
{
    public ViewPager viewPager;

    public InvitationListPresenter presenter;


    /**
     * Takes the context from presenter.host; request code 1000 must match the check in
     * onActivityResult.
     */
    public void createInvitation(View view)
    {
        Context context = (Context) this.presenter.host;
        Intent intent = new Intent(context, InvitationCreationActivity.class);
        ((ZalnovelActivity) this.presenter.host).startActivityForResult(intent, 1000);
    }

    /**
     * Callers in this class only use this while the first page is showing, since the cast expects
     * an InvitationListFragment there.
     */
    public static void refreshInvitations(InvitationListActivity activity, String filter)
    {
        final InvitationPagerAdapter pagerAdapter = (InvitationPagerAdapter) activity.viewPager.getAdapter();
        if (pagerAdapter != null)
        {
            final InvitationListFragment fragment = (InvitationListFragment) pagerAdapter.getItem(activity.viewPager.getCurrentItem());

            // Dropping the adapter makes the next updateInvitations build a fresh
            // InvitationListAdapter instead of appending to or reusing the old one.
            fragment.recyclerView.setAdapter(null);
        }

        // Position 0 means the next load is treated as a first page that replaces the list; a null
        // filter clears the search.
        activity.presenter.position = 0;
        activity.presenter.filter = filter;

        activity.presenter.refresh();
    }

    /**
     * Each call hides the progress bar and replaces the second page's adapter with a new
     * InvitationGroupAdapter over the given invitations.
     */
    public final void showItems(List<UserInvitation> invitations)
    {
        this.findViewById(R.id.progressBar).setVisibility(View.GONE);

        final InvitationPagerAdapter pagerAdapter = (InvitationPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null)
        {
            final InvitationsFragment fragment = (InvitationsFragment) pagerAdapter.getItem(1);
            fragment.recyclerView.setAdapter(new InvitationGroupAdapter(fragment, invitations));
        }
    }

    /**
     * Position greater than 0 appends to the shown items, while 0 replaces them; e.g. 20 shown
     * plus a later page of 10 gives 30, and a new first page of 10 gives 10. If refreshInvitations
     * removed the adapter, both branches build a new one from this list.
     */
    public final void updateInvitations(ArrayList<Invitation> invitations, int position)
    {
        this.findViewById(R.id.progressBar).setVisibility(View.GONE);

        final InvitationPagerAdapter pagerAdapter = (InvitationPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null)
        {
            final InvitationListFragment fragment = (InvitationListFragment) pagerAdapter.getItem(0);
            if (position > 0)
            {
                // next page: append to the items already shown
                fragment.invitationList = invitations;
                // Clearing loading lets the fragment's scroll listener ask for another page again.
                fragment.scrollListener.loading = false;
                if (fragment.recyclerView.getAdapter() == null)
                {
                    fragment.recyclerView.setAdapter(new InvitationListAdapter(fragment, invitations));
                }
                else
                {
                    InvitationListAdapter listAdapter = (InvitationListAdapter) fragment.recyclerView.getAdapter();
                    // Appends in place to the adapter's own list, then redraws the whole list.
                    listAdapter.items.addAll(invitations);
                    listAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                // first page: replace the items shown
                fragment.invitationList = invitations;
                fragment.scrollListener.loading = false;
                if (fragment.recyclerView.getAdapter() == null)
                {
                    fragment.recyclerView.setAdapter(new InvitationListAdapter(fragment, invitations));
                }
                else
                {
                    InvitationListAdapter listAdapter = (InvitationListAdapter) fragment.recyclerView.getAdapter();
                    ArrayList<Invitation> items = listAdapter.items;
                    // Clearing and refilling keeps the same adapter instance and its list object.
                    items.clear();
                    items.addAll(invitations);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_invitations_list);

        super.onCreate(savedInstanceState);

        ((ProgressBar) this.findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        // The query listener below reads viewPager only when the user types, by which time the end
        // of onCreate has assigned it.
        this.presenter = new InvitationListPresenter(this);

        SearchView searchView = (SearchView) this.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public final boolean onQueryTextChange(String newText)
            {
                // Clearing the text resets the search on whichever page is showing; non-empty text
                // does nothing until it is submitted. Either way the change counts as handled.
                if (TextUtils.isEmpty(newText))
                {
                    if (viewPager.getCurrentItem() == 0)
                    {
                        refreshInvitations(InvitationListActivity.this, null);
                    }
                    else
                    {
                        // The second page is reloaded on a new thread through a BackgroundTask
                        // given the presenter and a null query.
                        new Thread(new BackgroundTask(14, presenter, null)).start();
                    }

                    return true;
                }
                else
                {
                    return true;
                }
            }

            @Override
            public final boolean onQueryTextSubmit(String query)
            {
                if (viewPager.getCurrentItem() == 0)
                {
                    refreshInvitations(InvitationListActivity.this, query);
                }
                else
                {
                    new Thread(new BackgroundTask(14, presenter, query)).start();
                }
                // Returning false leaves the submit to SearchView's default handling as well.
                return false;
            }
        });

        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.viewPager.setAdapter(new InvitationPagerAdapter(this.getSupportFragmentManager(), this));
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Runs on every return to the front, including after onActivityResult, so the list always
        // restarts from the first page.
        this.presenter.position = 0;
        this.presenter.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.invitation_groups, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The groups entry opens the location's invitation groups, where card packs are scanned into
     * groups; the invitations loaded here go along for the groups' screens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_invitation_groups)
        {
            Intent intent = new Intent(this, InvitationGroupListActivity.class);
            // The presenter's loaded invitations travel as a parcelable list under
            // "invitation_list".
            intent.putParcelableArrayListExtra("invitation_list", this.presenter.invitations);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1000)
        {
            if (resultCode == RESULT_OK)
            {
                Location dynamicLocation = this.presenter.location;

                Location.InvitationSettings invitationSettings = dynamicLocation.invitationSettings;
                // invitationsLeft can be null, and -- on null would throw while unboxing, so a
                // null count is left alone; otherwise e.g. 5 becomes 4, only on this in-memory
                // Location.
                if (invitationSettings.invitationsLeft != null)
                {
                    invitationSettings.invitationsLeft--;
                }
            }
        }

        // Always forwarded, so results with other request codes still reach the base class and its
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
