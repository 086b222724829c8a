package com.sylemex.zalnovel.protect;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.protect.LocationTaskHolder;
import app.protect.ProtectLocationHost;
import app.protect.ProtectMenuHost;
import app.protect.ProtectView;
import device.ui.ConnectingDialogFragment;

/**
 * The protection hub of the current location: its armed state with the switch to arm or disarm
 * it, the users inside, the alarm and the protection log, built as a list by ProtectMenuHolder
 * from what {@link LocationTaskHolder} loads. Pull to refresh loads it again; the menu opens the
 * protection settings.
 */
public class ProtectMenuActivity extends ZalnovelActivity implements ProtectMenuHost, ProtectView, ProtectLocationHost {

    public LocationTaskHolder presenter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ConnectingDialogFragment dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protect_menu);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.protect_mode));
        }

        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.swipeRefreshLayout = findViewById(R.id.swipe_container);
        this.swipeRefreshLayout.setColorSchemeColors(getAccentColor());
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner stops at once, and the loading dialog opened by refresh shows
            // progress instead.
            this.swipeRefreshLayout.setRefreshing(false);
            refresh();
        });
        this.dialogHelper = new ConnectingDialogFragment();

        this.presenter = new LocationTaskHolder(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate does not load. The first load and each return from the settings screen load
        // from here.
        refresh();
    }

    /**
     * Loads the protection state again, with the loading dialog shown until it is drawn.
     */
    public final void refresh() {
        // The dialog stays up until the list is drawn.
        showLoadingDialog(null);
        this.presenter.load();
    }

    /**
     * A protection change was saved.
     */
    public final void showUpdatedToast() {
        hideLoadingDialog();
        Toast.makeText(this, getString(R.string.updated), Toast.LENGTH_SHORT).show();
        // The list is reloaded so it shows the saved state; refresh shows the loading dialog
        // again.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.protect_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings entry shows once the list is drawn.
        MenuItem item = menu.findItem(R.id.action_protect_config);
        if (item != null) {
            // Whether the swipe container is visible marks that the list is drawn. The entry
            // follows it only when the menu is prepared.
            item.setVisible(findViewById(R.id.swipe_container).getVisibility() == View.VISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_protect_config) {
            startActivity(new Intent(this, ProtectConfigActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
