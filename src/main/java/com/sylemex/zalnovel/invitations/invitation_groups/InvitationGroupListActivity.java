package com.sylemex.zalnovel.invitations.invitation_groups;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.invitation.ui.CardTaskHolder;

/**
 * Lists the invitation groups of the current location, with a first row to scan a card. A scanned
 * code (request 1, "data") is looked up and opens the screen for that card; the list is reloaded
 * whenever the screen shows again.
 */
public class InvitationGroupListActivity extends ZalnovelActivity {

    // Request code of the card scanner started from the first row.
    public static final int REQUEST_SCAN_CARD = 1;
    // Request code of the group screens opened from a scanned card.
    public static final int REQUEST_GROUP = 2;

    public CardTaskHolder presenter;
    public ListView listView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation_group_list);
        super.onCreate(savedInstanceState);

        this.presenter = new CardTaskHolder(this);
        this.listView = findViewById(R.id.listView);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.global_groups));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the adapter is cleared and the spinner shown, so the list is rebuilt
        // after returning from the scanner or a group screen.
        this.listView.setAdapter(null);
        this.progressBar.setVisibility(View.VISIBLE);
        this.presenter.loadGroups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns a "data" string is looked up; a cancelled scan or a
        // missing code does nothing.
        if (requestCode == REQUEST_SCAN_CARD && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("data");
            if (code != null) {
                this.presenter.onCodeScanned(code);
            }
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
