/*
 * Adapter for the invitation group list screen. The constructor builds the rows from the fetched
 * groups and sorts them, and getView inflates a different layout for each row type. Type 0 is the
 * scan-card row, always present; type 1 is a header added only when groups exist; type 2 is one
 * row per group. Sorting puts the scan row first, then the header, then groups by name. Clicks go
 * to ClickActionListener and MultiActionClickListener, which both receive this adapter.
 */
package app.invitation.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.ClickActionListener;
import app.devices.MultiActionClickListener;
import app.data.UserInvitation;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used for listing all invitation groups on the given
 * {@link com.sylemex.sentiolibrary.models.Location}.
 */
public final class InvitationGroupListAdapter extends BaseAdapter {

	/*=======*
	 * UTILS *
	 *=======*/

	/**
	 * An invitation list item on {@link InvitationGroupListActivity}.
	 */
	public static final class ListItem implements Comparable<ListItem> {

		/**
		 * The row kind sets both the sort rank and the layout: SCAN_CARD_TYPE (0), header (1) or
		 * group (2).
		 */
		public final int            type;
		/**
		 * Null for the scan and header rows; only group rows carry a group.
		 */
		public final UserInvitation group;

		public ListItem(int type, UserInvitation group) {
			this.type = type;
			this.group = group;
		}

		@Override
		public int compareTo(ListItem other) {
			// Ranks are type 1 → 1000, type 2 → 2000, and type 0 or any other type → 0.
			int otherType = 0;
			int thisType = 0;
			if (type == 1) {
				thisType = 1000;
			}
			else if (type == 2) {
				thisType = 2000;
			}
			if (other.type == 1) {
				otherType = 1000;
			}
			else if (other.type == 2) {
				otherType = 2000;
			}
			// Equal ranks fall back to name order. The constructor adds one scan row and at most
			// one header, so only group rows tie.
			if (thisType == otherType) {
				return group.name.compareTo(other.group.name);
			}
			else {
				// Example: header (1000) against group (2000) gives signum(-1000) = -1, so the
				// header sorts first. signum keeps the result at -1 or 1.
				return (int)Math.signum(thisType - otherType);
			}
		}
	}

	/*===========*
	 * CONSTANTS *
	 *===========*/

	public static final int SCAN_CARD_TYPE = 0;

	/*========*
	 * FIELDS *
	 *========*/

	public final Activity activity;
	public final ArrayList<ListItem> items;

	public InvitationGroupListAdapter(InvitationGroupListActivity activity,
									  List<UserInvitation> userGroups) {
		this.activity = activity;
		this.items = new ArrayList<>();
		this.items.add(new ListItem(SCAN_CARD_TYPE, null));
		// A null or empty group list leaves only the scan row, with no header.
		if (userGroups != null && userGroups.size() > 0) {
			this.items.add(new ListItem(1, null));
			for (var userGroup : userGroups) {
				var invitationGroup = new ListItem(2, userGroup);
				items.add(invitationGroup);
			}
		}
		// After sorting, index 0 is the scan row and, when groups exist, index 1 is the header.
		Collections.sort(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row returns id 0, so ids do not tell rows apart.
		return 0L;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		var inflater = LayoutInflater.from(activity);
		// The host must be a ZalnovelActivity; its accent color tints the icons of the scan and
		// group rows.
		final int col = ((ZalnovelActivity)activity).getAccentColor();

		try {
			var item = ((ListItem)getItem(i));
			var group = item.group;
			switch (item.type) {
				case SCAN_CARD_TYPE -> {
					// The recycled view passed in is ignored, so a new row is inflated on every
					// call.
					view = inflater.inflate(R.layout.list_item_cards_list_scan_card, viewGroup, false);
					ImageView ivIcon = view.findViewById(R.id.ivIcon);
					ImageView ivArrow = view.findViewById(R.id.ivArrow);
					ivIcon.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
					ivArrow.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
					view.setOnClickListener(new
													ClickActionListener(
													6, this));
				}
				case 1 -> view = inflater.inflate(
						R.layout.list_item_cards_list_group_header, viewGroup,
						false);
				case 2 -> {
					view = inflater.inflate(R.layout.list_item_invitation_group, viewGroup, false);
					ImageView ivRoomType = view.findViewById(R.id.ivRoomType);
					ImageView ivArrow = view.findViewById(R.id.ivArrow);
					TextView tvFirstLine = view.findViewById(R.id.tvFirstLine);
					TextView tvSecondLine = view.findViewById(R.id.tvSecondLine);
					tvFirstLine.setText(group.name);
					if (group.invitationParams != null) {
						// The mapped type 1 shows the home icon and the location name. Type 2
						// shows the first room's icon and a comma-joined room list. Other values
						// leave the layout's default icon and second line.
						switch (util.ActionType.ordinal(group.invitationParams.type)) {
							case 1 -> {
								ivRoomType.setImageDrawable(activity.getDrawable(R.drawable.icon_home));
								tvSecondLine.setText(group.invitationParams.locationName);
							}
							case 2 -> {
								ivRoomType.setImageDrawable(group.invitationParams.rooms[0].getIcon(activity));
								var sb = new StringBuilder();
								for (var room : group.invitationParams.rooms) {
									sb.append(room.name);
									sb.append(", ");
								}
								// Trims the trailing ", ": rooms A and B build "A, B, " and
								// display "A, B".
								tvSecondLine.setText(sb.substring(0, sb.length() - 2));
							}
						}
					}
					ivRoomType.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
					ivArrow.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
					view.setOnClickListener(new MultiActionClickListener(2, this, item));
				}
			}
		} catch (Exception e) {
			// Any exception while binding is only logged, and whatever view was set so far is
			// returned.
			e.printStackTrace();
		}
		return view;
	}
}
