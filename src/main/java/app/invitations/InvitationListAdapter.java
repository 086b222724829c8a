/*
 * Shows invitations in two-line platform rows, one row per invitation, in the order given. Each
 * bind fills the top line with the invitee's e-mail or name and the bottom line with text from
 * InvitationFormatter. It also gives the row a ClickHandler2 built from code 4, this adapter and
 * the invitation.
 */
package app.invitations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.models.Invitation;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ClickHandler2;
import app.utilities.AppUtils;

/**
 * The invitations of a location on the first page of the invitation list: who is invited and the
 * invitation's state or schedule. A row opens the invitation (or the group it belongs to).
 */
public final class InvitationListAdapter extends RecyclerView.Adapter<InvitationListAdapter.RowHolder> {

    public final InvitationListFragment host;
    /**
     * Holds its own list filled from the one passed in, so later changes to the caller's list do
     * not change the rows; a null list gives zero rows.
     */
    public final ArrayList<Invitation> items;

    public InvitationListAdapter(InvitationListFragment host, List<Invitation> invitations) {
        this.host = host;
        this.items = new ArrayList<>();
        if (invitations != null) {
            this.items.addAll(invitations);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the platform's simple_list_item_2 layout, whose text1 and text2 views RowHolder
        // looks up once per created row.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Invitation invitation = this.items.get(position);
        Context context = holder.itemView.getContext();
        String email = AppUtils.trimToNull(invitation.userEmail);
        String name = AppUtils.trimToNull(invitation.userName);
        // The e-mail is shown whenever trimToNull returns it as non-null; only otherwise does the
        // name fill the line.
        holder.nameText.setText(email != null ? email : name);
        // Accepted and enabled invitations show their schedule, the others their state.
        String detail = invitation.status == 3 && invitation.enabled
                ? InvitationFormatter.formatSchedule(context, invitation)
                : InvitationFormatter.formatLocalStatus(context, invitation);
        // For example, an invitation with status 3 but enabled false still shows its state text,
        // not its schedule.
        holder.detailText.setText(detail);
        // A new listener is set on every bind, so a recycled row never keeps the previous
        // invitation's click target.
        holder.itemView.setOnClickListener(new ClickHandler2(4, this, invitation));
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView detailText;

        public RowHolder(View view) {
            super(view);
            this.nameText = view.findViewById(android.R.id.text1);
            this.detailText = view.findViewById(android.R.id.text2);
        }
    }
}
