/*
 * Turns a flat list of invitations into a sectioned list. Invitations are grouped by objectUid;
 * each group gets a header row, one row per invitation that doesn't itself allow subinvitations,
 * and a closing row that is a create button when invitations remain or a notice when none do. The
 * header counters come from the invitation that allows subinvitations. getView inflates a fresh
 * layout for each row type and wires clicks to listeners that receive the adapter and the group or
 * invitation. Sections come out in HashMap order, which need not match the input order.
 */
package app.invitations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.SubinvitationsListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;

import app.callbacks.ActionClickListener4;
import app.callbacks.DeviceClickListener;
import app.data.User;
import util.ActionType;
import compat.DeviceIcons;
import app.utilities.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubinvitationListAdapter extends BaseAdapter {
    /**
     * Matches the row type used for header rows.
     */
    public final static int TYPE_HEADER;
    /**
     * Built once in the constructor; row types are 0 header, 1 invitation, 2 create button and 3
     * none-left notice.
     */
    public final ArrayList<Row> rows;
    public final android.content.Context context;

    public SubinvitationListAdapter(SubinvitationsListActivity context, ArrayList<Invitation> invitations) {
        this.context = context;

        // Group invitations by their object; invitations that allow subinvitations only supply the group's counters
        Map<String, Group> groupMap = new HashMap<>();
        // groupMap returns the same Group for a repeated objectUid, so each object has exactly one
        // invitation list here.
        Map<Group, List<Invitation>> map = new HashMap<>();
        // A null list gives an adapter with no rows.
        if (invitations != null)
            for (Invitation invitation : invitations) {
                Group group;
                if (groupMap.containsKey(invitation.objectUid)) {
                    group = groupMap.get(invitation.objectUid);
                } else {
                    // The first invitation seen for an object decides the group's title and
                    // status.
                    group = new Group(invitation);
                    groupMap.put(invitation.objectUid, group);

                    map.put(group, new ArrayList<>());
                }

                if (group == null) {
                    continue;
                }
                // An invitation that allows subinvitations fills the header counters, with the
                // last such one winning, and is not listed as a row; for example subinvitations 5
                // with 2 left gives remaining 2 and total 5.
                if (invitation.allowsSubinvitations) {
                    group.total = invitation.subinvitations;
                    group.remaining = invitation.subinvitationsLeft;
                } else {
                    List<Invitation> invitations1 = map.get(group);
                    if (invitations1 != null) {
                        invitations1.add(invitation);
                    }
                }
            }

        ArrayList<Row> list = new ArrayList<>();
        for (Map.Entry<Group, List<Invitation>> entry : map.entrySet()) {
            Group group = entry.getKey();
            List<Invitation> groupInvitations = entry.getValue();
            list.add(new Row(0, group, null));
            for (Invitation invitation : groupInvitations) {
                list.add(new Row(1, group, invitation));
            }

            // With remaining 2 the section ends in a create button; with 0, or if no counters were
            // ever set, it ends in the none-left notice.
            if (group.remaining > 0) {
                list.add(new Row(2, group, null));
            } else {
                list.add(new Row(3, group, null));
            }
        }

        rows = list;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type, 0 to 3, is used as its view type.
        return rows.get(position).type;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Row row = (Row) getItem(i);
        Group item = row.group;
        Invitation invitation = row.invitation;
        int accentColor = ((ZalnovelActivity) context).getAccentColor();

        int type = row.type;
        // Types 1, 2 and 3 are handled in the nested branches; type 0 falls through to the header
        // at the end.
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    // Type 3 inflates a fixed notice with no data bound; any type outside 0 to 3
                    // returns the passed view unchanged.
                    return type != 3 ? view : layoutInflater.inflate(R.layout.list_item_subinvitation_no_inv_left, null, true);
                }

                // A new view is inflated on every call; the passed view is not reused for known
                // types.
                View buttonCreate = layoutInflater.inflate(R.layout.list_item_subinvitation_create_button, null, true);

                ImageView imageView = buttonCreate.findViewById(R.id.ivButtonCreate);
                imageView.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

                // The create listener receives the adapter and this section's group.
                buttonCreate.setOnClickListener(new DeviceClickListener(6, this, item));
                return buttonCreate;
            }

            View row1 = layoutInflater.inflate(R.layout.list_item_invitation, null, true);
            row1.setBackgroundColor(DeviceIcons.Colors.getColor(context, R.color.white));

            ImageView imageView = row1.findViewById(R.id.ivAvatar);
            ImageView imageView2 = row1.findViewById(R.id.ivBackgroundAvatar);
            TextView textView = row1.findViewById(R.id.tvUsername);
            TextView textView1 = row1.findViewById(R.id.tvInvitationTime);
            TextView textView2 = row1.findViewById(R.id.tvUserInitials);
            ImageView imageView3 = row1.findViewById(R.id.ivArrow);

            imageView3.setVisibility(View.VISIBLE);

            textView.setTypeface(null, Typeface.NORMAL);
            // The avatar loader reads from a JSON object, so one is built from the two invitation
            // fields; a JSON failure is logged and leaves the avatar unset.
            try {
                JSONObject object = new JSONObject();
                object.put("user_avatar", invitation.userAvatar);
                object.put("user_id", invitation.userId);
                User.loadAvatarImage(context, object, imageView, "user_avatar", "user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            @Nullable String name = AppUtils.trimToNull(invitation.userName);
            @Nullable String email = AppUtils.trimToNull(invitation.userEmail);
            // Email wins over name: name "Ann" with a blank email gives "Ann", and both blank give
            // null.
            String userIdentifier = email == null ? name != null ? name : null : email;
            // Initials always come from the name, even when the email is shown.
            textView2.setText(User.firstLetter(name));
            String status = InvitationFormatter.formatLocalStatus(context, invitation);
            // Cases 1 and 2 show the identifier or an italic pending placeholder plus the status;
            // case 3 shows the identifier and, if enabled, the schedule; cases 4 to 6 use an
            // italic cancelled-or-expired placeholder; other values leave both texts unset.
            switch (ActionType.ordinal(invitation.status)) {
                case 2:
                case 1:
                    if (userIdentifier != null) textView.setText(userIdentifier);
                    else {
                        textView.setText(R.string.invitation_pending_without_user);
                        textView.setTypeface(null, Typeface.ITALIC);
                    }
                    textView1.setText(status);
                    break;
                case 3:
                    // Here a null identifier is set as is, so the name line stays empty.
                    textView.setText(userIdentifier);
                    if (invitation.enabled) {
                        textView1.setText(InvitationFormatter.formatSchedule(context, invitation));
                    } else {
                        textView1.setText(status);
                    }
                    break;
                case 6:
                case 5:
                case 4:
                    if (userIdentifier != null) textView.setText(userIdentifier);
                    else {
                        textView.setText(R.string.invitation_cancelled_or_expired_without_user);
                        textView.setTypeface(null, Typeface.ITALIC);
                    }
                    textView1.setText(status);
                    break;
            }

            imageView2.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            imageView3.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

            textView2.setTextColor(accentColor);

            // The click listener receives the adapter and this row's invitation.
            row1.setOnClickListener(new ActionClickListener4(2, this, invitation));
            return row1;
        }

        View row1 = layoutInflater.inflate(R.layout.list_item_subinvitation_header, null, true);
        row1.setBackgroundColor(accentColor);

        TextView textView = row1.findViewById(R.id.tvTitle);
        TextView textView1 = row1.findViewById(R.id.tvInvitationsLeft);

        textView.setText(item.title);
        // The header template receives remaining then total, for example 2 and 5.
        textView1.setText(context.getString(R.string.header_invitations_left, item.remaining, item.total));
        return row1;
    }

    static {
        TYPE_HEADER = 0;
    }

    /**
     * One section per objectUid, with the title chosen by the ordinal of the invitation type:
     * location name for 1, room name for 2, device name for 3 and 4, and null otherwise; the
     * counters stay 0 until an invitation that allows subinvitations fills them, and equality
     * compares only the key.
     */
    public static final class Group {
        public final String key;
        public final int status;
        public String title;
        public int remaining;
        public int total;

        public Group(Invitation invitation) {
            title = null;
            remaining = 0;
            total = 0;
            key = invitation.objectUid;
            status = ActionType.ordinal(invitation.type);
            switch (ActionType.ordinal(invitation.type)) {
                case 1:
                    title = invitation.locationName;
                    break;
                case 2:
                    title = invitation.roomName;
                    break;
                case 3:
                case 4:
                    title = invitation.deviceName;
                    break;
            }
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Group && key.equals(((Group) obj).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode() + status;
        }
    }

    /**
     * One list entry: its row type, its section's group, and the invitation for type 1 rows, null
     * for the others.
     */
    public static final class Row {
        public final int type;
        public final Group group;
        public final Invitation invitation;

        public Row(int type, Group group, Invitation invitation) {
            this.type = type;
            this.group = group;
            this.invitation = invitation;
        }
    }
}
