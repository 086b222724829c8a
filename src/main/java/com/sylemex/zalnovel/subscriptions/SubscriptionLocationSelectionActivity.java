/*
 * Lists the locations returned by Location.getLocations in a ListView through a
 * SubscriptionLocationAdapter. The list is filled synchronously in onCreate, so the empty-state
 * layout and progress bar are hidden straight away.
 */
package com.sylemex.zalnovel.subscriptions;


import android.os.Bundle;
import android.view.View;
import android.widget.ListView;


import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import subscriptions.SubscriptionLocationAdapter;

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

		// Both are hidden even when no locations exist, so an empty result shows a blank list.
		this.findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
		this.findViewById(R.id.progressBar).setVisibility(View.GONE);

		this.listView.setDivider(this.getDrawable(R.drawable.divider));
		// The divider height is in pixels, one pixel between rows.
		this.listView.setDividerHeight(1);

		ArrayList<Location> locations = Location.getLocations(this.getApplicationContext());
		SubscriptionLocationSelectionActivity activity = this;

        activity.listView.setAdapter(new SubscriptionLocationAdapter(activity, locations));
	}
}
