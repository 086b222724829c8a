/*
 * Shows a location's invitation groups in a RecyclerView, one two-line row per group built from
 * the platform's simple_list_item_2 layout. The first line is the group's name. The second is
 * either the comma-joined names of its rooms or its location name. The adapter keeps its own copy
 * of the groups taken at construction, and each bind attaches a kind-4 ActivityClickListener that
 * carries the adapter and the row's group.
 */
package app.invitations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.List;

import app.data.UserInvitation;
import app.listeners.ActivityClickListener;

/**
 * The invitation groups of a location on the second page of the invitation list: the group's name
 * and where it gives access (the location or its rooms). A row opens the group.
 */
public final class InvitationGroupAdapter extends RecyclerView.Adapter<InvitationGroupAdapter.GroupHolder> {

    public final InvitationsFragment host;
    public final ArrayList<UserInvitation> items;

    public InvitationGroupAdapter(InvitationsFragment host, List<UserInvitation> groups) {
        this.host = host;
        // The groups are copied into a new list, so later changes to the caller's list are not
        // seen here; a null list gives an empty adapter.
        this.items = new ArrayList<>();
        if (groups != null) {
            this.items.addAll(groups);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        UserInvitation group = this.items.get(position);
        holder.nameText.setText(group.name);
        Invitation params = group.invitationParams;
        String detail = null;
        if (params != null) {
            // Only type 3 with at least one room lists rooms; any other type, or type 3 with no
            // rooms, shows the location name instead.
            if (params.type == 3 && params.rooms != null && params.rooms.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (Room room : params.rooms) {
                    builder.append(room.name).append(", ");
                }
                // Drops the trailing separator: rooms A and B build "A, B, " (6 chars), and
                // substring(0, 4) gives "A, B". The non-empty check above keeps the length at 2 or
                // more.
                detail = builder.substring(0, builder.length() - 2);
            } else {
                detail = params.locationName;
            }
        }
        holder.detailText.setText(detail);
        // Holders are recycled, so the listener is set again on every bind to carry this row's
        // group.
        holder.itemView.setOnClickListener(new ActivityClickListener(4, this, group));
    }

    public static final class GroupHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView detailText;

        public GroupHolder(View view) {
            super(view);
            this.nameText = view.findViewById(android.R.id.text1);
            this.detailText = view.findViewById(android.R.id.text2);
        }
    }
}
