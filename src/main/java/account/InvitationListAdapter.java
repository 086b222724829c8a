/*
 * Feeds invitations to a list view with one row each: the sender's avatar, initials, name and
 * email, the place the invitation is for, and its schedule. The caller's list is kept as is, not
 * copied, so later changes to it show up in getCount and getItem.
 */
package account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.User;
import app.invitations.InvitationFormatter;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Invitation;
import util.ActionType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationListAdapter extends BaseAdapter {

    public final List<Invitation> invitations;

    public InvitationListAdapter(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    @Override
    public int getCount() {
        return invitations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.invitations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only rebound. A new one is inflated from the invitation row layout
        // without being attached to the parent.
        if (convertView == null) {
            convertView = android.support.v4.media.SilentErrorListener.inflate(parent, R.layout.list_item_invitation_info, parent, false);
        }

        TextView userInitials = convertView.findViewById(R.id.tvSrcUserInitials);
        ImageView userAvatar = convertView.findViewById(R.id.ivSrcAvatar);
        TextView userName = convertView.findViewById(R.id.tvSrcUserName);
        TextView userEmail = convertView.findViewById(R.id.tvSrcUserEmail);
        TextView where = convertView.findViewById(R.id.tvInvitationWhere);
        TextView when = convertView.findViewById(R.id.tvInvitationWhen);

        Invitation i = (Invitation) getItem(position);

        try {
            // The avatar loader reads the image and the user id from a JSON object, so the
            // invitation's fields are copied into one under the keys it is then told to use.
            JSONObject avatarJson = new JSONObject();
            avatarJson.put("user_avatar", i.userAvatar);
            avatarJson.put("user_id", i.userId);
            User.loadAvatarImage(parent.getContext(), avatarJson, userAvatar, "user_avatar", "user_id");
        } catch (JSONException e) {
        }

        // Blank sender names and emails become null, so those text views are emptied rather than
        // showing whitespace.
        String name = AppUtils.trimToNull(i.userSrcName);
        String email = AppUtils.trimToNull(i.userSrcEmail);

        parent.getContext();
        userInitials.setText(User.firstLetter(name));
        userName.setText(name);
        userEmail.setText(email);
        // Action type 1 shows the location name and type 2 shows the room name. Any other type
        // leaves this text view unchanged.
        switch (ActionType.ordinal(i.type)) {
            case 1:
                where.setText(i.locationName);
                break;
            case 2:
                where.setText(i.roomName);
                break;
        }
        when.setText(InvitationFormatter.formatSchedule(parent.getContext(), i));

        return convertView;
    }

}
