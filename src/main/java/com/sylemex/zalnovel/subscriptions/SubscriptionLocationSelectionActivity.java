package com.sylemex.zalnovel.subscriptions;

import wrappers.Wrapper;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.compose.ui.platform.m2;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import subscriptions.SubscriptionLocationAdapter;

/**
 * Lists locations for the user to pick one for a subscription.
 */
public class SubscriptionLocationSelectionActivity extends ZalnovelActivity {
	public ListView listView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_list);

		super.onCreate(savedInstanceState);

		this.listView = (ListView) this.findViewById(R.id.listView);

		if(this.getSupportActionBar() != null){
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSupportActionBar().setTitle(this.getString(R.string.locations));
		}

		// The list is filled at once from local data, so the empty and progress views stay hidden.
		this.findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
		this.findViewById(R.id.progressBar).setVisibility(View.GONE);

		this.listView.setDivider(this.getDrawable(R.drawable.divider));
		this.listView.setDividerHeight(1);

		// the helper chain leads back to this activity, which owns the list
		m2 helper = (m2) ((Wrapper) new m2(this).d).value;
		ArrayList<Location> locations = Location.getLocations(((SubscriptionLocationSelectionActivity) helper.c)
				.getApplicationContext());
		SubscriptionLocationSelectionActivity activity = (SubscriptionLocationSelectionActivity) helper.c;

        // The adapter is bound on the activity resolved through the helper, which is this same
        // activity.
        activity.listView.setAdapter(new SubscriptionLocationAdapter(activity, locations));
	}
}
