/*
 * Shows the users inside the current location. onCreate finds the list and tints the progress bar
 * with the accent colour, then creates UsersInsideLoader with this activity. The loader's load()
 * runs on every onResume, so the list is fetched again each time the screen returns to the front.
 */
package com.sylemex.zalnovel.protect;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.protect.UsersInsideLoader;

/**
 * The users that are inside the current location (its zone), who keep it from being armed. The
 * list comes from UsersInsideLoader and is drawn by UsersInsideAdapter.
 */
public class ProtectUsersInsideActivity extends ZalnovelActivity {

    public UsersInsideLoader loader;
    public ListView usersList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protect_users_inside);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.protect_users_inside_title));
        }

        this.usersList = findViewById(R.id.listView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // The progress bar is only tinted here; this class never changes its visibility.
        progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        this.loader = new UsersInsideLoader(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded again on every resume, not only on the first creation.
        this.loader.load();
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
