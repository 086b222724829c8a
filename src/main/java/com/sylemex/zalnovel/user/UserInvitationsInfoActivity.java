/*
 * Loads this user's invitations for the current location. onCreate sets up the list and a spinner
 * that turns indefinitely in the accent color, then creates a LocationProvider with this activity.
 * It then starts the load on a new thread, so the view fields are assigned before any result can
 * arrive.
 */
package com.sylemex.zalnovel.user;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import account.LocationProvider;
import account.UserActionCallbacks;
import app.tasks3.InvitationsLoadTask;

/**
 * This user's own invitations to the current location (myinvitations), with their permissions
 * and schedules. Started from the location settings.
 */
public class UserInvitationsInfoActivity extends ZalnovelActivity implements UserActionCallbacks {

    public LocationProvider presenter;
    public ListView invitationsList;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_invitations_info);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.user_invitations_info_title));
        }

        this.invitationsList = findViewById(R.id.listView);
        this.invitationsList.setSelector(android.R.color.transparent);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        this.progressBar.setIndeterminate(true);

        // The presenter must exist before the task starts, since the task is built with it.
        this.presenter = new LocationProvider(this);
        // Loaded off the main thread; TaskRunnable case 12 fills the list.
        new Thread(new InvitationsLoadTask(27, this.presenter)).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
