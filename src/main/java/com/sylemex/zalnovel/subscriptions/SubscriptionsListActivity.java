/*
 * Lists a location's subscriptions and adds new ones from scanned codes. Each onResume starts a
 * thread running loadSubscriptions, which fetches through SubscriptionManager and posts
 * showSubscriptions back to the UI thread. showSubscriptions toggles the empty view, hides the
 * progress bar and sets an adapter whose permissions come from the presenter's location. A scan
 * result on request 1 is reduced to a bare code, checked, and handed to a TaskRunner thread
 * together with the presenter.
 */
package com.sylemex.zalnovel.subscriptions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.background.TaskRunner;

import compat.DeviceIcons;

import subscription.SubscriptionsListView;
import subscriptions.SubscriptionListAdapter;
import subscriptions.SubscriptionsTaskHolder;

import app.data.AccessCode;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;

public class SubscriptionsListActivity extends ZalnovelActivity implements SubscriptionsListView {
	public ListView listView = null;
	/**
	 * Created in onCreate; its location, possibly null, decides which list is loaded and which
	 * permissions the adapter receives.
	 */
	public SubscriptionsTaskHolder presenter;

	public final void showSubscriptions(ArrayList accessCodes) {
		// Null and empty lists both show the empty layout, yet the adapter is still set with that
		// list.
		if (accessCodes != null && accessCodes.size() > 0) {
			this.findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.layoutEmptyList).setVisibility(View.VISIBLE);
		}

		this.listView.setSelector(android.R.color.transparent);
		// static read that initialises DeviceIcons before the colour lookup
		Object lock = DeviceIcons.lock;
		this.listView.setCacheColorHint(DeviceIcons.Colors.getColor(this, android.R.color.transparent));

		// The progress bar is hidden only once a result or failure arrives, so it stays visible
		// during the fetch.
		this.findViewById(R.id.progressBar).setVisibility(View.GONE);
		// Without a location (loadSubscriptions allows for none) the list is read-only.
		LocationPermissions locationPermissions = LocationPermissions.parse(this.presenter.location != null
				? this.presenter.location.userSettings.getPermissionTypeOrGuest() : Location.UserSettings.PermissionType.NO_ACCESS);
		// A new adapter is set on every call, so each reload replaces the whole list.
		this.listView.setAdapter(
			new SubscriptionListAdapter(
				this,
				accessCodes,
				locationPermissions.primarySetting,
				locationPermissions.secondarySetting
			)
		);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1 with RESULT_OK and a non-null intent is handled; the scanned text is read
		// from the "data" extra.
		if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}

		SubscriptionsTaskHolder presenter = this.presenter;
		String code = data.getStringExtra("data");
		if (code != null) {
			// a scanned link carries the card code as its last path segment
			Matcher matcher = Pattern.compile("^https:\\/\\/.*\\.subscriptions\\.example\\/(?:.*\\/)*([A-Za-z0-9]{16,})$")
					.matcher(code);
			// For example, a matching link ending in "/cards/ABCD1234EFGH5678" yields
			// "ABCD1234EFGH5678". The last segment needs 16 or more letters or digits, and text
			// that doesn't match is kept unchanged.
			if (matcher.matches()) {
				code = matcher.group(1);
			}
			// The result must be 6 or more ASCII letters or digits. For example, "AB12CD" passes,
			// while "ab1" or a link that didn't match gets the invalid-card toast.
			if (!Pattern.compile("^([A-Za-z0-9]{6,})$").matcher(code).matches()) {
				SubscriptionsListActivity view = (SubscriptionsListActivity) presenter.view;
				Toast.makeText(view, R.string.error_590_invalid_card, Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new TaskRunner(13, presenter, code)).start();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_subscription_list);

		super.onCreate(savedInstanceState);

		if(this.getSupportActionBar() != null){
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSupportActionBar().setTitle(this.getString(R.string.subscriptions));
		}

		((ProgressBar)this.findViewById(R.id.progressBar))
			.getIndeterminateDrawable()
			.setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

		this.listView = (ListView) this.findViewById(R.id.listView);
		this.presenter = new SubscriptionsTaskHolder(this);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
		}

		// Other items return false here without calling the superclass.
		return false;
	}

	/**
	 * Loads the location's subscriptions from the server (off the main thread) and shows them; a
	 * failure shows the empty list.
	 */
	public final void loadSubscriptions() {
		// Stays null when either exception is caught, and showSubscriptions then renders the empty
		// list.
		ArrayList<AccessCode> subscriptions = null;
		try {
			// Blocks the calling thread, which is the one started in onResume; a null uid is
			// passed when the presenter has no location.
			subscriptions = SubscriptionManager.getInstance(this).listSubscriptions(presenter.location != null ? presenter.location.uid : null);
		} catch (SubscriptionManager.SubscriptionListNotAllowedException | SubscriptionManager.UnknownErrorException e) {
			e.printStackTrace();
		}
		// Copied into a final local so the lambda can capture it.
		final ArrayList<AccessCode> result = subscriptions;
		runOnUiThread(() -> showSubscriptions(result));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A fresh thread starts on every resume, so coming back to this screen reloads the list
		// each time.
		new Thread(this::loadSubscriptions).start();
	}
}
