/*
 * A list screen titled with the invitations string, whose content is loaded through an
 * InvitationHolder created with this activity as its InvitationCallback. onCreate keeps the
 * progress bar, list and empty layout in public fields. Each onResume starts a new thread running
 * a RunnableTask over the holder, so the content is reloaded every time the screen returns.
 */
package com.sylemex.zalnovel.invitations;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.invitations.InvitationCallback;
import app.invitations.InvitationHolder;
import app.tasks2.RunnableTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

public class SubinvitationsListActivity extends ZalnovelActivity implements InvitationCallback
{
    public InvitationHolder presenter;

    public ProgressBar progressBar;

    public ListView listView;

    public LinearLayout emptyLayout;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_subinvitations_list);

        super.onCreate(savedInstanceState);

        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.listView = (ListView) this.findViewById(R.id.listView);
        this.emptyLayout = (LinearLayout) this.findViewById(R.id.layoutEmptyList);

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setTitle(this.getString(R.string.invitations));
        }

        // The holder is created after the views are found, so they are already in the fields.
        this.presenter = new InvitationHolder(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Each resume starts a separate thread; quick repeated resumes can leave several loads
        // running at once.
        new Thread(new RunnableTask(11, this.presenter)).start();
    }
}
