/*
 * Lists the room reservation configurations for the location held by a ReservationLocationState
 * presenter. Each time the screen resumes it clears the list, fetches the configurations on a
 * worker thread through ReservationConfigurationManager, and posts the result back to the main
 * thread. showRoomConfigs then shows either an adapter-backed list or the empty-state layout. If
 * the presenter has no location, the activity closes itself instead of loading.
 */
package com.sylemex.zalnovel.reservations;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.util.ArrayList;

import app.reservations.tasks.ReservationLocationHost;
import app.actions.ActionTask;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.models.Location;
import app.reservations.tasks.ReservationLocationState;
import app.reservations.tasks.RoomListAdapter;

public class ReservationConfigListActivity extends ZalnovelActivity implements ReservationLocationHost {
    public ReservationLocationState presenter;
    public LinearLayout contentLayout = null;
    public ListView listView = null;
    public LinearLayout emptyLayout = null;
    public ProgressBar progressBar = null;

    /**
     * Always hides the progress bar. A null or empty result shows the empty layout; otherwise a
     * RoomListAdapter is attached with a transparent selector and cache hint.
     */
    public final void showRoomConfigs(ArrayList<RoomSchedule.RoomHolder> rooms) {
        this.progressBar.setVisibility(View.GONE);
        if (rooms != null && !rooms.isEmpty()) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            this.listView.setSelector(android.R.color.transparent);
            this.listView.setCacheColorHint(this.getColor(android.R.color.transparent));
            this.listView.setAdapter(
                    new RoomListAdapter(this, rooms)
            );
        } else {
            this.contentLayout.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the view lookups below resolve.
        this.setContentView(R.layout.activity_reservations_room_config_list);

        super.onCreate(savedInstanceState);

        this.presenter = new ReservationLocationState(this);
        this.contentLayout = this.findViewById(R.id.linlaContent);
        this.listView = this.findViewById(R.id.listView);
        this.listView.setDividerHeight(3);

        this.emptyLayout = this.findViewById(R.id.layoutEmptyList);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.reservations_room_config_list_title));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.listView.setAdapter(null);
        this.contentLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        ReservationLocationState presenter = this.presenter;
        if (presenter.location == null) {
            ((ReservationConfigListActivity) presenter.activity).finish();
        } else {
            // Configurations are loaded off the main thread (reservation/configuration/list) and
            // shown by showRoomConfigs.
            final String locationUid = presenter.location.uid;
            new Thread(() -> {
                try {
                    ArrayList<RoomSchedule.RoomHolder> rooms = ReservationConfigurationManager
                            .getInstance(getApplicationContext()).fetchRoomConfigurations(locationUid);
                    new Handler(Looper.getMainLooper()).post(new ActionTask(20, presenter, rooms));
                } catch (ReservationConfigurationManager.UnknownErrorException | Location.LocationNotExistsException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        this.progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    });
                }
            }).start();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }
}
