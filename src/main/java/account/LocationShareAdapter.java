/*
 * Backs a list whose first row is a switch for sharing one's own position, followed by one row per
 * friend. Positions after the first are shifted down by one to index into items. Every row is
 * inflated anew on each getView call. A friend row shows initials, either "me" or the email, and
 * an icon and status text that reflect which way position sharing goes.
 */
package account;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.callbacks.ClickHandler2;
import app.callbacks.ToggleCheckListener2;
import app.data.Friend;
import app.data.User;
import com.sylemex.zalnovel.R;

import java.util.ArrayList;

public final class LocationShareAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Read each time row 0 is built, to set the switch; the switch's listener, code 4, gets this
     * adapter.
     */
    public boolean sharePosition;
    public ArrayList<Friend> items;

    /**
     * List position of the switch row.
     */
    public static final int SHARE_ITEM_TYPE = 0;
    public final FriendsView host;

    public LocationShareAdapter(FriendsView host, ArrayList<Friend> items) {
        super();
        this.host = host;
        this.context = (Context) host;
        this.items = items;
    }

    @Override
    public int getCount()  {
        // One extra row for the switch. For example, 3 friends give 4 rows.
        return this.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Takes an index into items, not a list position; getView subtracts 1 before calling it.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new view is inflated for every row each time it is drawn.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (SHARE_ITEM_TYPE == position) {
            View shareItem = inflater.inflate(R.layout.list_item_share_position, parent, false);
            Switch s = shareItem.findViewById(R.id.swSharePosition);
            s.setChecked(this.sharePosition);
            s.setOnCheckedChangeListener(new ToggleCheckListener2(4, this));
            return shareItem;
        } else {
            // For example, list position 1 maps to items[0].
            int index = position - 1;
            Friend item = (Friend) this.getItem(index);
            View invitationItem = inflater.inflate(R.layout.list_item_invitation, parent, false);
            final ImageView avatar = invitationItem.findViewById(R.id.ivAvatar);
            final TextView userInitials = invitationItem.findViewById(R.id.tvUserInitials);
            final TextView userName = invitationItem.findViewById(R.id.tvUsername);
            final TextView status = invitationItem.findViewById(R.id.tvInvitationTime);
            final ImageView icon_watch = invitationItem.findViewById(R.id.ivIconWatch);
            final ImageView icon_position = invitationItem.findViewById(R.id.ivIconPosition);
            Friend.loadAvatar(this.context, item, avatar);
            // The regex splits between every pair of characters, so element 0 is the first
            // character. For example, "Ana" gives ["A","n","a"], and an empty name gives [""].
            String[] nameParts = item.name.split("(?!^)");
            String initials = nameParts[0];
            // A last name stored as the text "null" adds no second initial. For example, "Ana"
            // with "Lopez" gives "AL", and "Ana" with "null" gives "A".
            if (!item.lastName.equals("null")) {
                initials = initials + item.lastName.split("(?!^)")[0];
            }

            initials = initials.toUpperCase();
            userInitials.setText(initials);
            // The row for the signed-in user reads "me" in place of an email.
            if (User.hasUser(this.context, item.uid)) {
                userName.setText(this.context.getString(R.string.me));
            } else {
                userName.setText(item.email);
            }

            if (index >= 0) {
                icon_watch.setVisibility(View.GONE);
                icon_position.setVisibility(View.VISIBLE);
                // There are four states: both directions show the enabled icon tinted snack_bar,
                // shareFrom alone shows it blue with "you share", shareDest alone shows it blue
                // with "they share", and neither shows the disabled icon untinted.
                if (item.shareFrom && item.shareDest) {
                    icon_position.setImageDrawable(this.context.getDrawable(R.drawable.icon_position_enabled));
                    // mutate() gives this view its own drawable state, so the colour filter does
                    // not tint other uses of the same resource.
                    Drawable d = icon_position.getDrawable().mutate();
                    d.setColorFilter(this.context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                    status.setText(this.context.getString(R.string.mod_positioning_status_both_share));
                } else if (item.shareFrom) {
                    icon_position.setImageDrawable(this.context.getDrawable(R.drawable.icon_position_enabled));
                    Drawable d = icon_position.getDrawable().mutate();
                    d.setColorFilter(this.context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                    status.setText(this.context.getString(R.string.mod_positioning_status_you_share));
                } else if (item.shareDest) {
                    icon_position.setImageDrawable(this.context.getDrawable(R.drawable.icon_position_enabled));
                    Drawable d = icon_position.getDrawable().mutate();
                    d.setColorFilter(this.context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                    status.setText(this.context.getString(R.string.mod_positioning_status_they_share));
                } else {
                    icon_position.setImageDrawable(this.context.getDrawable(R.drawable.icon_position_disabled));
                    status.setText(this.context.getString(R.string.mod_positioning_status_no_sharing));
                }
            } else {
                icon_watch.setVisibility(View.GONE);
                icon_position.setVisibility(View.GONE);
            }

            // The click handler, code 9, gets the adapter and this row's friend.
            invitationItem.setOnClickListener(new ClickHandler2(9, this, item));
            return invitationItem;
        }
    }
}
