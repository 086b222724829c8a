/*
 * Expandable list adapter over the DeviceTreeNode list built by ActionTask.refreshItems. Each
 * group row shows a node's parent device. Its child rows show the other devices of that kit, plus
 * one "add to group" row when the node is pending. A node without a parent is drawn as the "add
 * device" card. deviceStates holds one DeviceRowState per device uid, and bindDevice reads it to
 * show either a progress indicator or an icon on each of the three action buttons. getGroupView
 * keeps every group expanded, and the background and margin choices make a group and its children
 * look like one continuous card.
 */
package app.location;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import app.callbacks.ButtonClickHandler;
import app.callbacks.SemaphoreInsertTask;
import app.data.DeviceTreeNode;
import app.devices.MultiActionClickListener;
import compat.DeviceIcons;
import app.utilities.DeviceStatusFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DeviceStateMap extends BaseExpandableListAdapter {
	public final LocationKitActivityRef activity;
	public ArrayList<DeviceTreeNode> groups;
	/**
	 * Keyed by device uid and filled only in the constructor, so only devices present at
	 * construction have an entry.
	 */
	public final HashMap<String, DeviceStateMap.DeviceRowState> deviceStates;

	/**
	 * Nodes with a null parent, such as the add-device item, get no state entries. A repeated uid
	 * simply replaces the earlier entry.
	 */
	public DeviceStateMap(LocationKitDevicesActivity activity, ArrayList nodes) {
		this.deviceStates = new HashMap<>();
		this.activity = activity;
		this.groups = nodes;
		Iterator groupIterator = nodes.iterator();

		while(groupIterator.hasNext()) {
			DeviceTreeNode node = (DeviceTreeNode)groupIterator.next();
			Device device = node.parent;
			if(device != null) {
				this.deviceStates.put(device.uid, new DeviceStateMap.DeviceRowState());
				Iterator childIterator = node.children.iterator();

				while(childIterator.hasNext()) {
					device = (Device)childIterator.next();
					this.deviceStates.put(device.uid, new DeviceStateMap.DeviceRowState());
				}
			}
		}

	}

	/**
	 * Shows the device layout instead of the add layout, fills name, icon, room and status, and
	 * picks the visible action buttons. It then applies the row's progress state and installs
	 * fresh listeners.
	 */
	public final void bindDevice(DeviceCardView cardView, Device device) {
		((View) cardView.deviceViewLayout).setVisibility(View.VISIBLE);
		((View) cardView.addDeviceGroup).setVisibility(View.GONE);
		cardView.setDeviceName(device.desc);
		cardView.setDeviceIcon(device.iconResource);
		cardView.setRoomName(device.roomName);
		cardView.setDeviceStatus(device.statusDescription);
		// Any support level other than NOT_SUPPORTED shows the battery, with device.battery cast
		// to int.
		if (device.supportsBatteryAlert() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
			cardView.updateBattery(false, null);
		} else {
			cardView.updateBattery(true, (int) device.battery);
		}
		// Triple-state support wins over double-state, which wins over a push button. A device
		// reporting both triple and double support shows all three buttons.
		if (device.supportsTripleStateButton() == DeviceInfo.SupportLevel.SUPPORTED) {
			cardView.setFirstButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.ONE, device));
			cardView.setSecondButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.TWO, device));
			cardView.setThirdButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.THREE, device));
			cardView.firstButton.setVisibility(View.VISIBLE);
			cardView.secondButton.setVisibility(View.VISIBLE);
			cardView.thirdButton.setVisibility(View.VISIBLE);
		} else if (device.supportsDoubleStateButton() == DeviceInfo.SupportLevel.SUPPORTED) {
			cardView.setFirstButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.ONE, device));
			cardView.setSecondButtonIcon(DeviceStatusFormatter.getButtonIcon(DeviceCardView.ActionButtonId.TWO, device));
			cardView.setThirdButtonIcon(null);
			cardView.firstButton.setVisibility(View.VISIBLE);
			cardView.secondButton.setVisibility(View.VISIBLE);
			cardView.thirdButton.setVisibility(View.GONE);
		} else {
			cardView.setFirstButtonIcon(null);
			cardView.setSecondButtonIcon(null);
			cardView.setThirdButtonIcon(null);
			ActionButton pushButton = cardView.firstButton;
			int supportsPush;
			// With no multi-state support, only the first button can appear, and only when a push
			// button is supported.
			if (device.supportsPushButton() == DeviceInfo.SupportLevel.SUPPORTED) {
				supportsPush = 1;
			} else {
				supportsPush = 0;
			}
			int visibility = (supportsPush != 0 ? View.VISIBLE : View.GONE);
			pushButton.setVisibility(visibility);
			cardView.secondButton.setVisibility(View.GONE);
			cardView.thirdButton.setVisibility(View.GONE);
		}

		// A true flag shows that button's progress indicator in place of its icon. A false flag
		// restores the icon set just above. Devices without an entry keep the buttons as they are.
		DeviceStateMap.DeviceRowState state = this.deviceStates.get(device.uid);
		if (state != null) {
			if (!state.firstButtonReady) {
				cardView.firstButton.showButton();
				cardView.firstButton.setIcon(cardView.firstButtonIcon);
			} else {
				cardView.firstButton.showProgress();
			}

			if (!state.secondButtonReady) {
				cardView.secondButton.showButton();
				cardView.secondButton.setIcon(cardView.secondButtonIcon);
			} else {
				cardView.secondButton.showProgress();
			}

			if (!state.thirdButtonReady) {
				cardView.thirdButton.showButton();
				cardView.thirdButton.setIcon(cardView.thirdButtonIcon);
			} else {
				cardView.thirdButton.showProgress();
			}
		}

		// Rows are recycled, so the listeners are replaced on every bind to capture the device now
		// shown.
		cardView.setOnActionButtonClicked(new ButtonClickHandler(this, device));
		cardView.setOnClickListener(new MultiActionClickListener(3, this, device));
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// childPosition equal to children.size() is the extra "add to group" row counted by
		// getChildrenCount, and it returns null.
		return childPosition < this.groups.get(groupPosition).children.size() ? this.groups.get(groupPosition).children.get(childPosition) : null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 3 gives id 203. Ids stay distinct only while a group has fewer
		// than 100 child rows.
		return groupPosition * 100L + childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			LinearLayout layout = new LinearLayout(parent.getContext());
			view = layout;
			layout.addView(new DeviceCardView(parent.getContext()));
		}

		DeviceCardView cardView = (DeviceCardView)((LinearLayout)view).getChildAt(0);
		Device child = (Device)this.getChild(groupPosition, childPosition);
		// A null child is the "add to group" row; tapping it opens device scanning for this
		// group's parent.
		if(child != null) {
			this.bindDevice(cardView, child);
		} else {
			((View) cardView.deviceViewLayout).setVisibility(View.GONE);
			((View) cardView.addDeviceGroup).setVisibility(View.VISIBLE);
			cardView.setAddDeviceTitle(R.string.add_to_group);
			cardView.setOnClickListener(new KitDeviceAddClickListener(this, groupPosition));
		}

		// The last row closes the card with the bottom background and a 100 bottom margin. Other
		// rows get the card's own backgrounds and no vertical margin.
		if(isLastChild) {
			cardView.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_view_bottom));
			cardView.statusLayout.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_status));
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)cardView.getLayoutParams();
			layoutParams.setMargins(15, 0, 15, 100);
			cardView.setLayoutParams(layoutParams);
		} else {
			cardView.applyBackgrounds();
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)cardView.getLayoutParams();
			layoutParams.setMargins(15, 0, 15, 0);
			cardView.setLayoutParams(layoutParams);
		}

		return view;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		DeviceTreeNode node = this.groups.get(groupPosition);
		if(node.parent == null) {
			return 0;
		} else {
			// one extra row for the "add to group" item
			return node.children.size() + (node.pending ? 1 : 0);
		}
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return (long)groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Object view = convertView;
		if(convertView == null) {
			view = new LinearLayout(parent.getContext());
			((ViewGroup)view).addView(new DeviceCardView(parent.getContext()));
		}

		((ExpandableListView)parent).expandGroup(groupPosition);
		DeviceTreeNode node = (DeviceTreeNode)this.getGroup(groupPosition);
		DeviceCardView cardView = (DeviceCardView)((LinearLayout)view).getChildAt(0);
		if(node.parent != null) {
			this.bindDevice(cardView, node.parent);
		} else {
			((View) cardView.deviceViewLayout).setVisibility(View.GONE);
			((View) cardView.addDeviceGroup).setVisibility(View.VISIBLE);
			cardView.setAddDeviceTitle(R.string.add_device);
			cardView.setOnClickListener(new SemaphoreInsertTask(9, this));
		}

		// This condition matches getChildrenCount being above zero. Such a group takes the top
		// background and no bottom margin so its rows attach below; otherwise it is a standalone
		// card with a 100 bottom margin.
		if(node.parent != null && (!node.children.isEmpty() || node.pending)) {
			cardView.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_view_top));
			cardView.statusLayout.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_status_top));
			android.widget.LinearLayout.LayoutParams topParams = (android.widget.LinearLayout.LayoutParams)cardView.getLayoutParams();
			topParams.setMargins(15, 15, 15, 0);
			cardView.setLayoutParams(topParams);
		} else {
			cardView.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_view));
			cardView.statusLayout.setBackground(DeviceIcons.IconLoader.getDrawable(cardView.getContext(), R.drawable.background_device_status));
			android.widget.LinearLayout.LayoutParams singleParams = (android.widget.LinearLayout.LayoutParams)cardView.getLayoutParams();
			singleParams.setMargins(15, 15, 15, 100);
			cardView.setLayoutParams(singleParams);
		}

		return (View)view;
	}

	@Override
	public final boolean hasStableIds() {
		// Ids are derived from positions, so they change when the list does.
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps reach the card's own click listeners instead.
		return false;
	}

	/**
	 * Per-device button flags that bindDevice reads. All start false, so every button initially
	 * shows its icon.
	 */
	public static final class DeviceRowState {
		public boolean firstButtonReady = false;
		public boolean secondButtonReady = false;
		public boolean thirdButtonReady = false;
	}
}
