/*
 * Screen flow: onCreate tints the progress bar and sets up the action bar. It then closes at once
 * unless the presenter has both a card and a location. Otherwise loadGroups fetches the groups of
 * the location's uid on a worker thread and posts them to the main looper through a TaskRunner
 * built with the presenter. A JSON or unknown server error instead hides the progress bar and
 * shows a toast. showPacks then shows either the list or the empty layout.
 */
package com.sylemex.zalnovel.invitations.invitation_groups;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import org.json.JSONException;

import java.util.List;

import app.background.TaskRunner;
import app.data.UserInvitation;
import app.invitation.ui.AddPackView;
import app.invitation.ui.InvitationGroupAdapter;
import app.invitation.ui.InvitationGroupPresenter;

/**
 * Lists the invitation groups of the location so that the card pack of the "card" extra can be
 * added to one of them. A row asks for confirmation, the pack is associated off the main thread
 * and, once confirmed, the screen closes with RESULT_OK.
 */
public class InvitationGroupAddPackActivity extends ZalnovelActivity implements AddPackView {

    public static final int x = 0;

    public InvitationGroupPresenter presenter;
    public ListView listView;
    public ProgressBar progressBar;
    public View emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation_group_add_pack);
        super.onCreate(savedInstanceState);

        this.presenter = new InvitationGroupPresenter(this);
        this.listView = findViewById(R.id.listView);
        this.emptyLayout = findViewById(R.id.layoutEmptyList);
        this.progressBar = findViewById(R.id.progressBar);
        // SRC_ATOP tints the spinner's indeterminate drawable with the screen's accent color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.add_to_group));
        }

        // Returning here is needed because loadGroups reads presenter.location.uid, which would
        // fail on a missing location.
        if (this.presenter.card == null || this.presenter.location == null) {
            finish();
            return;
        }
        loadGroups();
    }

    /**
     * Fetches the location's groups off the main thread; they are shown by {@link #showPacks}.
     */
    public final void loadGroups() {
        this.progressBar.setVisibility(View.VISIBLE);
        // The presenter and the location uid are copied into locals before the thread starts, so
        // the worker reads these values rather than the fields.
        final InvitationGroupPresenter presenter = this.presenter;
        final String locationUid = presenter.location.uid;
        new Thread(() -> {
            try {
                List groups = InvitationGroupManager.getInstance(getApplicationContext()).fetchGroupList(locationUid);
                // The fetched list goes back to the main thread wrapped in a TaskRunner together
                // with the presenter. View work must not run on this worker thread.
                new Handler(Looper.getMainLooper()).post(new TaskRunner(8, presenter, groups));
            } catch (JSONException | InvitationGroupManager.UnknownErrorException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(InvitationGroupAddPackActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Shows the groups; an empty list shows the empty layout.
     */
    public final void showPacks(List<UserInvitation> groups) {
        this.progressBar.setVisibility(View.GONE);
        // A null list counts as empty. It shows the empty layout and hides the list, and an
        // adapter is still built from the same list.
        boolean empty = groups == null || groups.isEmpty();
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        this.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.listView.setAdapter(new InvitationGroupAdapter(this, groups));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
