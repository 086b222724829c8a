/*
 * Shows whether the current location has a transfer invitation and lets the user start one.
 * onResume runs loadTransfer on a new thread; it lists the location's invitations, picks the first
 * with transferLocation set and hands it to refresh on the UI thread. refresh stores it in
 * presenter.created and shows either the transfer or the empty state. The create item is offered
 * only while presenter.created is null, and both display methods call invalidateOptionsMenu so the
 * menu is rebuilt after it changes.
 */
package com.sylemex.zalnovel.invitations;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.ClickHandler2;
import app.callbacks.DeviceClickListener;
import app.callbacks.SemaphoreInsertTask;
import compat.DeviceIcons;
import app.invitations.InvitationSharer;
import app.invitations.ShareHost;
import app.invitations.LocationInvitationAdapter;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import org.json.JSONException;

import java.util.List;

public class TransferLocationActivity extends ZalnovelActivity implements ShareHost
{
    public static final int DEFAULT_VALUE = 0;

    public InvitationSharer presenter;

    public LinearLayout emptyLayout;

    public ListView listView;

    public ProgressBar progressBar;


    public final void showLocations(Invitation invitation)
    {
        // Turning off indeterminate mode before hiding ends the spinner started in onCreate.
        this.progressBar.setIndeterminate(false);
        this.progressBar.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);

        // The list is built from the one transfer invitation.
        this.listView.setAdapter(new LocationInvitationAdapter(this, invitation));

        this.invalidateOptionsMenu();
    }

    public final void showEmptyState()
    {
        this.listView.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);

        this.progressBar.setIndeterminate(false);
        this.progressBar.setVisibility(View.GONE);

        // Rebuilding the menu lets onCreateOptionsMenu check the new presenter.created.
        this.invalidateOptionsMenu();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_list);

        super.onCreate(savedInstanceState);

        presenter = new InvitationSharer(this);

        final TextView tvEmptyTitle = (TextView) this.findViewById(R.id.tvTitleEmptyList);
        final TextView tvEmptyDescription = (TextView) this.findViewById(R.id.tvDescriptionEmptyList);
        final ImageView ivEmptyIcon = (ImageView) this.findViewById(R.id.ivIconEmptyList);

        listView = (ListView) this.findViewById(R.id.listView);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        emptyLayout = (LinearLayout) this.findViewById(R.id.layoutEmptyList);

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.transfer));
        }

        // reads the helper's static state before loading the drawable
        Object lock = DeviceIcons.lock;
        // The icon may fail to load; then the empty-state image is left as the layout defines it.
        Drawable icon = DeviceIcons.load(this, R.drawable.icon_transfer);
        if (icon != null)
        {
            // mutate gives this drawable its own state, so the grey tint does not spread to other
            // uses of the same resource.
            icon.mutate().setColorFilter(this.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
            ivEmptyIcon.setImageDrawable(icon);
        }

        tvEmptyTitle.setText(this.getText(R.string.transfer_location));
        tvEmptyDescription.setText(this.getText(R.string.transfer_your_location_to_other_person));

        // Until loadTransfer finishes, only the spinning progress bar is visible.
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (this.presenter.created == null)
        {
            // The create entry is inflated only when no transfer is known, so one transfer at a
            // time is offered from here.
            this.getMenuInflater().inflate(R.menu.invitations_list, menu);
        }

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
            if (item.getItemId() == R.id.action_create_invitation)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View bodyView = this.getLayoutInflater().inflate(R.layout.dialog_transfer, null);

                builder.setView(bodyView);

                // Each of the three buttons gets a handler that receives this dialog.
                final AlertDialog dialog = builder.create();
                dialog.setTitle(this.getText(R.string.transfer_location));

                Button tempButton = bodyView.findViewById(R.id.btnTemporal);
                tempButton.setOnClickListener(new ClickHandler2(5, this, dialog));

                Button permButton = bodyView.findViewById(R.id.btnPermanent);
                permButton.setOnClickListener(new DeviceClickListener(7, this, dialog));

                Button cancelButton = bodyView.findViewById(R.id.btnCancel);
                cancelButton.setOnClickListener(new SemaphoreInsertTask(7, dialog));

                dialog.show();
            }

            // False is returned for every item but home, including after the dialog is shown.
            return false;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The InvitationManager call runs on a separate thread so the main thread is not blocked;
        // a new thread starts on every resume.
        new Thread(this::loadTransfer).start();
    }

    /**
     * Looks for a transfer of the current location that is still open among its invitations; it is
     * shown, or the empty state when there is none.
     */
    public final void loadTransfer()
    {
        Invitation transfer = null;
        try
        {
            Location location = Location.getCurrentLocation(this);
            List<Invitation> invitations = (List<Invitation>) InvitationManager.getInstance(this)
                    .listInvitations(location.uid, 0, null, null).second;
            // Only the first transfer invitation is taken; with none, transfer stays null and the
            // empty state is shown.
            for (Invitation invitation : invitations)
            {
                if (invitation.transferLocation)
                {
                    transfer = invitation;
                    break;
                }
            }
        }
        catch (JSONException | InvitationManager.UnknownErrorException | InvitationManager.LocationNotExistsException e)
        {
            // On these errors only the progress bar is stopped and a toast shown; the list and
            // empty layout stay hidden and presenter.created keeps its old value.
            e.printStackTrace();
            runOnUiThread(() -> {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
            });
            return;
        }
        // Copied into a final local because the lambda may only capture effectively final
        // variables.
        final Invitation found = transfer;
        runOnUiThread(() -> refresh(found));
    }

    /**
     * Shows the location's transfer (one just created, or the one found), or the empty state.
     */
    public final void refresh(Invitation transfer)
    {
        // created is set before either display method runs, because both trigger a menu rebuild
        // that reads it.
        this.presenter.created = transfer;
        if (transfer != null)
        {
            showLocations(transfer);
        }
        else
        {
            showEmptyState();
        }
    }
}
