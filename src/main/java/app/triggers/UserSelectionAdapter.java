/*
 * Lists friends for selection below one or two header rows built in code. An optional notify-all
 * row (view type 0) comes first when hasHeader is set, then a "select user" row (type 2), then one
 * row per friend (type 1). getItemViewType, getItemCount and onBindViewHolder share this layout of
 * positions, so a friend's index is its position minus the header rows. Only friend rows are
 * bound; the header rows are complete when created. Clicks on a friend row go to an
 * ActionClickListener3 with code 11 and that friend, and the notify-all text goes to a
 * NotifyActionClickListener.
 */
package app.triggers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.RoundedImageView;

import app.callbacks.ActionClickListener3;
import app.data.Friend;
import database.CalendarUtils;

import java.util.List;

public final class UserSelectionAdapter extends RecyclerView.Adapter
{
    /**
     * Fixed at construction, so the number of header rows cannot change for the life of the
     * adapter.
     */
    public final boolean hasHeader;
    /**
     * Read on every count and bind; it must not be null, since getItemCount calls size on it.
     */
    public List<Friend> invitations;

    /**
     * Constructor.
     *
     * @param invitations The invitations which should be displayed
     * @param hasHeader Whether or not to display a header
     */
    public UserSelectionAdapter(List<Friend> invitations, boolean hasHeader)
    {
        this.invitations = invitations;
        this.hasHeader = hasHeader;
    }

    /**
     * E.g. three friends give 4 rows without the notify-all header and 5 with it; an empty list
     * still shows the select user header.
     */
    @Override
    public int getItemCount()
    {
        // sum of the select user header, the optional header and all entries
        return 1 + invitations.size() + (hasHeader ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header types pass through the switch untouched, since their text and listeners were
        // already set in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 1:
                InvitationViewHolder invitationViewHolder = (InvitationViewHolder) holder;

                // the number rows shifts because of the header
                int invitationIndex = position - 1;

                // E.g. with hasHeader, position 2 is the first friend (2 - 1 - 1 = 0); without it,
                // position 1 maps to index 0.
                if (hasHeader) {
                    invitationIndex--;
                }

                Friend invitationFriend = invitations.get(invitationIndex);

                // load avatar
                Friend.loadAvatar(
                        invitationViewHolder.avatar.getContext(),
                        invitationFriend,
                        invitationViewHolder.avatar
                );

                // initials are the first letter of the name and the first letter of the last name
                String initials = invitationFriend.name.split("(?!^)")[0];

                // split on (?!^) cuts a string between every pair of characters, so element 0 is
                // its first character, and an empty name gives an empty initial. A last name
                // stored as the text "null" counts as missing; e.g. names starting with a and b
                // give AB, while a last name of "null" gives just A.
                if (!invitationFriend.lastName.equals("null")) {
                    initials += invitationFriend.lastName.split("(?!^)")[0];
                }

                invitationViewHolder.initials.setText(initials.toUpperCase());

                // set username
                String username = invitationFriend.name + " " + invitationFriend.lastName;
                invitationViewHolder.username.setText(username);

                // do not show the invitation time
                invitationViewHolder.invitationTime.setVisibility(View.GONE);

                // set background to white
                invitationViewHolder.itemView.setBackgroundColor(invitationViewHolder.itemView.getContext().getColor(R.color.white));

                // handle clicks on the entry
                invitationViewHolder.itemView.setOnClickListener(new ActionClickListener3(
                        11,
                        invitationFriend
                ));

                break;
        }
    }

    /**
     * Builds each row's views from its view type; any type other than 0, 1 or 2 returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: // header
                context = parent.getContext();

                LinearLayout headerContainer = new LinearLayout(context);
                headerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                headerContainer.setOrientation(LinearLayout.VERTICAL);

                TextView headerTextView = new TextView(context);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // dpToPx results are cast to int, dropping any fraction; the notify-all row gets
                // 20 dp above and below, the select user row 20 dp above and 5 dp below.
                headerParams.setMargins(0, (int) CalendarUtils.dpToPx(context, 20), 0, (int) CalendarUtils.dpToPx(context, 20));

                headerTextView.setPadding(
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15));
                headerTextView.setLayoutParams(headerParams);
                headerTextView.setBackgroundColor(context.getColor(R.color.white));
                headerTextView.setText(context.getString(R.string.notify_all_users));
                // Notify-all is the only header that reacts to clicks and the only one given a
                // white background.
                headerTextView.setOnClickListener(new NotifyActionClickListener());

                headerContainer.addView(headerTextView);

                holder = new NotifyAllViewHolder(headerContainer);

                break;
            case 1: // invitations
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                // put the invitation layout within a white container
                LinearLayout frame = new LinearLayout(parent.getContext());
                frame.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                frame.setOrientation(LinearLayout.VERTICAL);
                frame.setBackgroundColor(parent.getContext().getColor(R.color.white));
                // Inflating with a null parent ignores the layout's own root layout attributes;
                // addView then gives it the vertical frame's default parameters.
                frame.addView(inflater.inflate(R.layout.list_item_invitation, null));

                // InvitationViewHolder finds its views by searching the frame, which reaches into
                // the inflated layout.
                holder = new InvitationViewHolder(frame);

                break;
            case 2: // select user header
                context = parent.getContext();

                LinearLayout selectUserHeaderContainer = new LinearLayout(context);
                selectUserHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                selectUserHeaderContainer.setOrientation(LinearLayout.VERTICAL);

                TextView selectUserHeaderTextView = new TextView(context);
                LinearLayout.LayoutParams selectUserHeaderParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                selectUserHeaderParams.setMargins(
                        0,
                        (int) CalendarUtils.dpToPx(context, 20),
                        0,
                        (int) CalendarUtils.dpToPx(context, 5)
                );

                selectUserHeaderTextView.setPadding(
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15),
                        (int) CalendarUtils.dpToPx(context, 15)
                );
                selectUserHeaderTextView.setLayoutParams(selectUserHeaderParams);
                selectUserHeaderTextView.setText(context.getString(R.string.select_user));

                selectUserHeaderContainer.addView(selectUserHeaderTextView);

                holder = new SelectUserHeaderHolder(selectUserHeaderContainer);

                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions 0 and 1 are the only ones that can be headers; every later position is a
        // friend row.
        switch (position) {
            case 0:
                // the header if enabled, otherwise the select user header
                return hasHeader ? 0 : 2;
            case 1:
                // if there is a header, the select user header follows it
                return hasHeader ? 2 : 1;
            default:
                return 1;
        }
    }

    /**
     * Caches the views of one friend row, so binding does not search the layout again each time.
     */
    public static final class InvitationViewHolder extends RecyclerView.ViewHolder
    {
        public final RoundedImageView avatar;

        public final TextView initials;
        public final TextView username;
        public final TextView invitationTime;

        public InvitationViewHolder(LinearLayout invItem)
        {
            super(invItem);

            ImageView backgroundAvatar = invItem.findViewById(R.id.ivBackgroundAvatar);

            initials = invItem.findViewById(R.id.tvUserInitials);
            avatar = invItem.findViewById(R.id.ivAvatar);
            username = invItem.findViewById(R.id.tvUsername);
            invitationTime = invItem.findViewById(R.id.tvInvitationTime);
        }
    }
}
