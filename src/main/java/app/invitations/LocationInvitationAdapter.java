/*
 * Adapts at most one invitation, a location transfer, to a ListView row. The title is the
 * receiver's email, falling back to their name, and the detail is the status from
 * InvitationFormatter.formatLocalStatus. The row reuses the recycled view when given one and gets
 * a kind-6 LocationClickListener with this adapter and the parent list.
 */
package app.invitations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.sentiolibrary.models.Invitation;

import app.listeners.LocationClickListener;

/**
 * The open transfer of a location as a single row: who receives it and its state. Tapping the row
 * opens the transfer in the invitation editor.
 */
public final class LocationInvitationAdapter extends BaseAdapter {

    public final Context context;
    public final Invitation invitation;

    public LocationInvitationAdapter(TransferLocationActivity activity, Invitation invitation) {
        this.context = activity;
        this.invitation = invitation;
    }

    @Override
    public int getCount() {
        // A null invitation gives zero rows, so getView is only called when the invitation exists.
        return this.invitation == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return this.invitation;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = view.findViewById(android.R.id.text1);
        TextView detail = view.findViewById(android.R.id.text2);
        String email = this.invitation.userEmail;
        String name = this.invitation.userName;
        // An empty or null email falls back to the user name.
        title.setText(email != null && !email.isEmpty() ? email : name);
        detail.setText(InvitationFormatter.formatLocalStatus(this.context, this.invitation));
        view.setOnClickListener(new LocationClickListener(6, this, parent));
        return view;
    }
}
