package com.sylemex.zalnovel.invitations.invitation_groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.callbacks.ClickActionListener;
import app.invitation.ui.ActivityHost;
import app.invitation.ui.ActivityIntentData;

/**
 * Shown for a new card pack when the location already has invitation groups: the pack either
 * starts a new group or joins an existing one. Either screen returns RESULT_OK once the pack is
 * used, and the wizard then closes with the same result.
 */
public class InvitationGroupWizardActivity extends ZalnovelActivity implements ActivityHost {

    // Request code of the group creation screen (started by ClickActionListener case 7).
    public static final int REQUEST_CREATE_GROUP = 1;
    // Request code of the screen that adds the pack to an existing group.
    public static final int REQUEST_ADD_PACK = 2;

    public ActivityIntentData presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation_group_wizard);
        super.onCreate(savedInstanceState);

        this.presenter = new ActivityIntentData(this);
        // Without a card pack there is nothing to place, so the screen closes before the buttons
        // are wired.
        if (this.presenter.card == null) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.invitation_group_wizard_title));
        }

        // Creating a group goes through ClickActionListener; adding to an existing one uses
        // addToGroup below.
        findViewById(R.id.btnCreateGroup).setOnClickListener(new ClickActionListener(7, this));
        findViewById(R.id.btnAddToGroup).setOnClickListener(this::addToGroup);
    }

    /**
     * Opens the list of existing groups to add the card pack to one of them.
     */
    public final void addToGroup(View view) {
        Intent intent = new Intent(this, InvitationGroupAddPackActivity.class);
        // Location and card go along; InvitationGroupAddPackActivity closes at once when its
        // presenter has either missing.
        intent.putExtra("location", this.presenter.location);
        intent.putExtra("card", this.presenter.card);
        startActivityForResult(intent, REQUEST_ADD_PACK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from either screen closes the wizard, passing RESULT_OK on; backing out
        // of one returns to the choice here.
        if ((requestCode == REQUEST_CREATE_GROUP || requestCode == REQUEST_ADD_PACK) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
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
