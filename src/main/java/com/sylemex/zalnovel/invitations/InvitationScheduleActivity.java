/*
 * Shows a schedule in a RecyclerView backed by a ScheduleAdapter and built in onCreate before the
 * SchedulePresenter is created. The save menu item returns presenter.schedule to the caller under
 * "schedule" with RESULT_OK; the home button closes without a result.
 */
package com.sylemex.zalnovel.invitations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.invitations.ScheduleAdapter;
import app.invitations.SchedulePresenter;
import app.invitations.ScheduleView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

public class InvitationScheduleActivity extends ZalnovelActivity implements ScheduleView
{
    public static final int DEFAULT_VALUE = 0;

    public SchedulePresenter presenter;

    public RecyclerView recyclerView;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_recycler_list);

        super.onCreate(savedInstanceState);

        // The action bar may be absent, so the back arrow and title are only set when it exists.
        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.schedule));
        }

        this.findViewById(R.id.progressBar).setVisibility(View.GONE);

        this.recyclerView = this.findViewById(R.id.recyclerView);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        this.recyclerView.setAdapter(new ScheduleAdapter(this));

        // The presenter is created last, after the list and its adapter are in place.
        this.presenter = new SchedulePresenter(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        this.getMenuInflater().inflate(R.menu.save_changes, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();

            return true;
        }
        else
        {
            // Only the save item sets a result; finishing without it leaves the caller's default
            // result.
            if (item.getItemId() == R.id.action_save)
            {
                Intent intent = new Intent();
                // The schedule is returned under "schedule" with result code RESULT_OK.
                intent.putExtra("schedule", this.presenter.schedule);
                // The result is set and the activity finished through the presenter's view, cast
                // to ZalnovelActivity.
                Activity activity = (ZalnovelActivity) this.presenter.view;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            // Every item other than home returns false, saved or not, and super is never called.
            return false;
        }
    }
}
