/*
 * List adapter for a user's invitation groups. Each UserInvitation is wrapped in an Item with
 * status 0. Every getView call inflates a fresh row instead of reusing the recycled view, and it
 * sets the group name plus a type-dependent icon and second line. A click on a row goes to
 * DeviceClickListener with code 8. Any exception while binding is printed, and the view assigned
 * so far is returned.
 */
package app.invitation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Room;
import app.data.UserInvitation;
import app.callbacks.DeviceClickListener;
import util.ActionType;

import java.util.ArrayList;
import java.util.List;

public final class InvitationGroupAdapter extends BaseAdapter {
    public final InvitationGroupAddPackActivity activity;
    /**
     * Holds Item objects in the order of the groups passed in.
     */
    public final ArrayList items;
    /**
     * Status given to every item; getView builds rows only for status 0.
     */
    public static final int DEFAULT_ITEM_TYPE = 0;

    public InvitationGroupAdapter(InvitationGroupAddPackActivity activity, List<UserInvitation> groups) {
        this.activity = activity;
        this.items = new ArrayList();
        // A null or empty list gives an adapter with no rows.
        if (groups != null && groups.size() > 0) {
            for(int i = 0; i < groups.size(); ++i) {
                this.items.add(new Item(groups.get(i)));
            }
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Context context = this.activity;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        try {
            Item item = (Item)this.getItem(position);
            int status = item.status;
            UserInvitation group = item.group;
            // A status other than 0 inflates nothing and returns the view that was passed in.
            switch(status) {
                case 0:
                    view = layoutInflater.inflate(R.layout.list_item_invitation_group, parent, false);
                    view.setOnClickListener(new DeviceClickListener(8, this, item));

                    Invitation invitationParams = group.invitationParams;
                    ImageView imageView = view.findViewById(R.id.ivRoomType);
                    TextView textView = view.findViewById(R.id.tvFirstLine);
                    TextView textViewSecond = view.findViewById(R.id.tvSecondLine);
                    textView.setText(group.name);
                    if (invitationParams != null) {
                        // ActionType.ordinal turns the invitation type into a number; values other
                        // than 1 and 2 leave the inflated icon and second line unchanged.
                        switch(ActionType.ordinal(invitationParams.type)) {

                            case 1: {
                                imageView.setImageDrawable(context.getDrawable(R.drawable.icon_home));
                                textViewSecond.setText(invitationParams.locationName);
                                break;
                            }
                            case 2: {
                                // Takes its icon from the first room, so an empty room array
                                // throws here and the catch below prints it.
                                imageView.setImageDrawable(invitationParams.rooms[0].getIcon(context));
                                StringBuilder stringBuilder = new StringBuilder();

                                Room[] rooms = invitationParams.rooms;
                                for (Room room : rooms) {
                                    stringBuilder.append(room.name);
                                    stringBuilder.append(", ");
                                }
                                // Cuts the trailing ", ": rooms A and B build "A, B, " (length 6),
                                // and substring(0, 4) gives "A, B".
                                textViewSecond.setText(stringBuilder.substring(0, stringBuilder.length() - 2));
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public static final class Item {
        public final UserInvitation group;
        public final int status;

        public Item(UserInvitation group) {
            this.status = InvitationGroupAdapter.DEFAULT_ITEM_TYPE;
            this.group = group;
        }
    }
}
