/*
 * Shows one subscription's code, type, status, location, device and room, and lets the user add or
 * update it, depending on the mode in SubscriptionInfoState. onCreate binds the views, creates the
 * state and calls updateUi, which rebuilds every label, visibility and save listener from the
 * state. updateUi has to run again after each state change. Picker results come back through
 * onActivityResult: request 2 passes the chosen location uid to a background ActionTask, and
 * request 1 stores the picked device and its room and redraws directly.
 */
package com.sylemex.zalnovel.subscriptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import labels.SubscriptionLabels;

import app.listeners.DialogClickListener;
import app.listeners.PreviousDayListener;

import app.callbacks.ActionClickListener3;
import app.callbacks.ClickHandler;

import app.actions.ActionTask;

import util.ActionType;

import subscriptions.SubscriptionInfoState;
import subscription.SubscriptionInfoView;

public class SubscriptionInfoActivity extends ZalnovelActivity implements SubscriptionInfoView {
	public static final int DEFAULT_VALUE = 0;

	public ImageView ivDeviceArrow = null;
	public ImageView ivLocationArrow = null;
	public Button btnSaveSubscription = null;
	public TextView tvStatus = null;
	public TextView tvCode = null;
	public TextView tvSubscriptionType = null;
	public TextView tvDevice = null;
	public TextView tvLocation = null;
	public TextView tvRoom = null;

	public LinearLayout linlaStatus = null;
	public LinearLayout linlaDevice = null;
	public LinearLayout linlaLocation = null;
	public LinearLayout linlaRoom = null;

	/**
	 * Created in onCreate before the first updateUi call, which reads it, so updateUi must not run
	 * earlier.
	 */
	public SubscriptionInfoState state;

	public final void updateUi() {
		// set ui based on state
		if (this.state.mode == 1) {
			this.btnSaveSubscription.setText(R.string.add_subscription);

			ActionBar mActionBar = this.getSupportActionBar();
			if (mActionBar != null) {
				mActionBar.setTitle(this.getString(R.string.add_subscription));
			}

			// setOnClickListener replaces any earlier listener, so repeated updateUi calls leave
			// one save listener.
			this.btnSaveSubscription.setOnClickListener(new PreviousDayListener(12, this));
		} else if (this.state.mode == 2) {
			if (this.state.canSave()) {
				this.btnSaveSubscription.setText(R.string.subscription_update);
				ActionBar mActionBar = this.getSupportActionBar();
				if (mActionBar != null) {
					mActionBar.setTitle(this.getString(R.string.subscription_update));
				}
				this.btnSaveSubscription.setOnClickListener(new ActionClickListener3(9, this));
			} else {
				// In update mode with nothing to save, the button is removed from the layout
				// (GONE) rather than only disabled.
				this.btnSaveSubscription.setVisibility(View.GONE);
			}
		} else {
			this.btnSaveSubscription.setVisibility(View.GONE);
		}

		this.linlaLocation.setOnClickListener(new ClickHandler(8, this));
		this.linlaDevice.setOnClickListener(new DialogClickListener(17, this));

		// state.subscription is dereferenced here, so it must be set before updateUi runs.
		this.tvCode.setText(this.state.subscription.code);
		this.tvSubscriptionType.setText(
			SubscriptionLabels.getTypeLabel(
				(Context) this.state.activity,
				this.state.subscription.type
			)
		);
		this.tvStatus.setText(
			SubscriptionLabels.getStatusLabel(
				(Context) this.state.activity,
				this.state.subscription.status,
				this.state.subscription.end,
				true
			)
		);

		this.btnSaveSubscription.setEnabled(this.state.canSave());
		// The location row is tappable, and shows its arrow, only in add mode while the location
		// isn't hidden. Its visibility follows isExpiredOrCancelled separately, so a visible row
		// can still be disabled.
		this.linlaLocation.setEnabled(!this.state.locationHidden && (this.state.mode == 1));
		this.linlaLocation.setVisibility(this.state.isExpiredOrCancelled() ? View.VISIBLE : View.GONE);
		this.ivLocationArrow.setVisibility((!this.state.locationHidden && (this.state.mode == 1)) ? View.VISIBLE : View.GONE);

		// canUpdate drives both the device row's tappability and its arrow, while canDeactivate
		// decides whether the row is shown at all.
		this.linlaDevice.setEnabled(this.state.canUpdate());
		this.linlaDevice.setVisibility(this.state.canDeactivate() ? View.VISIBLE : View.GONE);
		this.ivDeviceArrow.setVisibility(this.state.canUpdate() ? View.VISIBLE : View.GONE);
		// The status row appears only when a subscription exists and its status isn't 2 by
		// ActionType.isEqual.
		this.linlaStatus.setVisibility((this.state.subscription != null && !ActionType.isEqual(2, this.state.subscription.status)) ? View.VISIBLE : View.GONE);
		// The room row needs both a location and a device in the state.
		this.linlaRoom.setVisibility((this.state.location != null && this.state.device != null) ? View.VISIBLE : View.GONE);

		// Each picker label falls back to its "select" prompt when the object or its text is null;
		// for example, a device with a null desc shows the select-device string.
		this.tvLocation.setText(
			this.state.location != null
				? (this.state.location.name != null ? this.state.location.name : this.getString(R.string.select_location))
				: this.getString(R.string.select_location)
		);

		this.tvDevice.setText(
			this.state.device != null
				? (this.state.device.desc != null ? this.state.device.desc : this.getString(R.string.select_device))
				: this.getString(R.string.select_device)
		);

		this.tvRoom.setText(
			this.state.room != null
				? (this.state.room.name != null ? this.state.room.name : this.getString(R.string.select_room))
				: this.getString(R.string.select_room)
		);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The location uid and the state go to an ActionTask on a new thread, and this branch
		// doesn't call updateUi itself.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			String locationUid = data.getStringExtra("loc_uid");
			if (locationUid != null) {
				new Thread(new ActionTask(22, this.state, locationUid)).start();
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The picked device replaces the state's device, its uid is copied onto the
			// subscription, and its room is looked up by roomUid. The redraw that follows shows
			// the room row once a location is also set.
			Device device = data.getParcelableExtra("selected_device");
			this.state.device = device;
			this.state.subscription.deviceUid = device.uid;
			this.state.room = Room.getByUid((Context) this.state.activity, device.roomUid);
			((SubscriptionInfoActivity) this.state.activity).updateUi();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_subscription_add_info);

		// The layout is inflated before super.onCreate, so the base class's onCreate already runs
		// with these views in place.
		super.onCreate(savedInstanceState);

		// The state is built before any view lookup and before the final updateUi call.
		this.state = new SubscriptionInfoState(this);

		ActionBar mActionBar = this.getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// One accent colour tints both arrows and the save button background.
		int accentColor = this.getAccentColor();

		this.ivDeviceArrow = (ImageView) this.findViewById(R.id.ivDeviceArrow);
		this.ivDeviceArrow.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

		this.ivLocationArrow = (ImageView) this.findViewById(R.id.ivLocationArrow);
		this.ivLocationArrow.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

		this.tvStatus = (TextView) this.findViewById(R.id.tvStatus);
		this.tvCode = (TextView) this.findViewById(R.id.tvCode);
		this.tvSubscriptionType = (TextView) this.findViewById(R.id.tvSubscriptionType);
		this.tvDevice = (TextView) this.findViewById(R.id.tvDevice);
		this.tvLocation = (TextView) this.findViewById(R.id.tvLocation);
		this.tvRoom = (TextView) this.findViewById(R.id.tvRoom);
		this.linlaStatus = (LinearLayout) this.findViewById(R.id.linlaStatus);
		this.linlaRoom = (LinearLayout) this.findViewById(R.id.linlaRoom);
		this.linlaDevice = (LinearLayout) this.findViewById(R.id.linlaDevice);
		this.linlaLocation = (LinearLayout) this.findViewById(R.id.linlaLocation);

		this.btnSaveSubscription = (Button) this.findViewById(R.id.btnSaveSubscription);
		this.btnSaveSubscription.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

		// this call will update the UI
		((SubscriptionInfoActivity) this.state.activity).updateUi();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow just finishes this screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
