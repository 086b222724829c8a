/*
 * Feeds a RecyclerView with the rows of an invitation-group form built from a UserInvitation, a
 * Location and a Card. The constructor copies the invitation's name, permission, room selection,
 * duration and sub-invitation settings into public fields. It also derives, from screenType (1 for
 * the editable form, 2 for the detail view) and the card type, which controls may be edited.
 * getItemCount and getItemViewType lay out the rows: a form row and a footer button in both screen
 * types, and in screen type 2 also a card-pack header with pack rows and an invitations header
 * with invitation rows. onCreateViewHolder inflates or builds the row views and tints them with
 * the host's accent colour; onBindViewHolder fills them from the public fields and attaches
 * listeners that receive this adapter.
 */
package app.invitation.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;

import util.ActionType;
import app.callbacks.ClickActionListener;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickHandler;
import app.callbacks.SemaphoreInsertTask;
import app.callbacks.ConfigCheckedChangeListener;
import app.callbacks.RadioCheckListener;
import app.callbacks.RadioGroupListener;
import app.callbacks.RadioGroupListener2;
import app.data.CardSet;
import app.data.DayTime;
import app.data.User;
import app.data.UserInvitation;
import compat.DeviceIcons;
import app.invitations.InvitationFormatter;
import app.listeners.ActivityClickListener;
import app.listeners.DialogClickListener;
import app.listeners.PreviousDayListener;
import app.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationGroupCreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so each id must map to the same holder class in both places.
     */
    private final static int ITEM_TYPE_GROUP_CREATION = 0;

    private final static int ITEM_TYPE_CARD_PACKS_HEADER = 1;

    private final static int ITEM_TYPE_CARD_PACK = 2;

    private final static int ITEM_TYPE_INVITATIONS_HEADER = 3;

    private final static int ITEM_TYPE_INVITATION = 4;

    /**
     * The footer is also the fallback type: any position not claimed by another branch in
     * getItemViewType gets it, and onCreateViewHolder builds it for unknown types too.
     */
    private final static int ITEM_TYPE_FOOTER = 5;

    /**
     * Compared against mode when binding, to choose which of the months and days segments is
     * checked.
     */
    private static final int DURATION_UNIT_MONTH = 2;

    /**
     * Assigned from the InvitationGroupCreationActivity constructor argument, and cast to
     * ZalnovelActivity whenever the accent colour is needed.
     */
    public final GroupCreationHostView activity;

    /**
     * Only the values 1 and 2 are tested; 1 limits the list to the form and footer, 2 adds the
     * card-pack and invitation sections.
     */
    public final int screenType;

    /**
     * Taken directly from the invitation and may be null; every use checks for null and zero
     * length before indexing.
     */
    public final CardSet[] cardPacks;

    /**
     * Never null: it starts empty and is filled only when the invitation carries a non-null array.
     */
    public final ArrayList<Invitation> subInvitations;

    /**
     * Its ordinal picks the checked user-type segment, and the GUEST and INSTALLER values drive
     * several of the edit flags below.
     */
    public Location.UserSettings.PermissionType permissionType;

    public String groupName;

    /**
     * Value 2 makes selectionText show the location name and value 3 makes the room row
     * selectable.
     */
    public int roomType;

    /**
     * Text for the room or location row: the location name, the joined room names, or the
     * select-room prompt.
     */
    public String selectionText;

    /**
     * When null the duration-limit switch is bound unchecked and both duration sub-layouts are
     * hidden.
     */
    public DayTime duration;

    /**
     * Starts as DURATION_UNIT_MONTH, so a fresh adapter shows the months segment checked.
     */
    public int mode = DURATION_UNIT_MONTH;

    /**
     * Set only in the constructor, from whether permissionType is GUEST; it gates the room segment
     * button.
     */
    public boolean isGuest;

    /**
     * Requires a GUEST permission and a location whose invitation settings allow super-guests;
     * when false the whole sub-invitation section is hidden.
     */
    public boolean subinvitationsAllowed;

    /**
     * The invitation's own allows-subinvitations value; it drives the switch state and the
     * quantity row visibility.
     */
    public boolean subinvitationsAllowedFlag;

    public boolean roomSelectable;

    /**
     * True only for a GUEST in screen type 1 with a card whose type is not 3.
     */
    public boolean canEditDuration;

    public final boolean canEditInvitationType;

    public boolean canEditPermissions;

    /**
     * Despite its name, this flag enables the user-type segments (admin, installer, guest) in
     * onBindViewHolder.
     */
    public final boolean canEditSubinvitationsAllowed;

    /**
     * Shown as text in the quantity view; the constructor copies it from the invitation
     * parameters.
     */
    public int subinvitationsQuantity;

    /**
     * The host activity must also be a ZalnovelActivity, because the accent colour is read by
     * casting to it. Screen type 1 is the editable form and screen type 2 is the detail view.
     */
    public InvitationGroupCreationAdapter(InvitationGroupCreationActivity activity, int screenType, UserInvitation info, Location location, Card card) {
        // location and card are dereferenced below, so both must be non-null; info.invitations may
        // be null.
        this.activity = activity;

        this.screenType = screenType;

        this.groupName = info.name;
        this.permissionType = info.invitationParams.permission;
        this.roomType = info.invitationParams.type;

        // Room type 2 shows the location; other types list the rooms, falling back to a prompt
        // string when none are set.
        if (this.roomType == 2) {
            this.selectionText = location.name;
        } else {
            if (info.invitationParams.rooms != null && info.invitationParams.rooms.length > 0) {
                StringBuilder builder = new StringBuilder();

                // Each name is followed by a comma and space, so two rooms "A" and "B" build "A,
                // B, ", and the substring cut below removes the final two characters to give "A,
                // B".
                for (Room room : info.invitationParams.rooms) {
                    builder.append(room.name).append(", ");
                }

                // Safe from a negative length because this branch runs only when at least one room
                // was appended.
                this.selectionText = builder.substring(0, builder.length() - 2);
            } else {
                this.selectionText = activity.getString(R.string.select_room);
            }
        }

        this.cardPacks = info.cardPacks;

        // Filled from the array rather than wrapping it, so later changes to this list do not
        // touch info.invitations.
        subInvitations = new ArrayList<>();

        if (info.invitations != null) {
            subInvitations.addAll(Arrays.asList(info.invitations));
        }

        this.duration = info.invitationDuration;

        this.roomSelectable = this.roomType == 3;
        this.isGuest = this.permissionType == Location.UserSettings.PermissionType.GUEST;

        // In screen type 1 the extra card.type == 3 check applies; in screen type 2 any GUEST or
        // INSTALLER permission is enough. For a GUEST in screen type 1 this and canEditDuration
        // are opposites, since one needs card.type 3 and the other excludes it.
        this.canEditPermissions = screenType == 1
                ? (this.permissionType == Location.UserSettings.PermissionType.GUEST || this.permissionType == Location.UserSettings.PermissionType.INSTALLER) && card.type == 3
                : this.permissionType == Location.UserSettings.PermissionType.GUEST || this.permissionType == Location.UserSettings.PermissionType.INSTALLER;

        // Because screenType must be 1, the duration controls are never editable in the detail
        // view.
        this.canEditDuration = this.permissionType == Location.UserSettings.PermissionType.GUEST && screenType == 1 && card.type != 3;
        this.subinvitationsAllowed = this.permissionType == Location.UserSettings.PermissionType.GUEST && location.invitationSettings.canCreateSuperguest;
        this.subinvitationsQuantity = info.invitationParams.subinvitations;
        this.subinvitationsAllowedFlag = info.invitationParams.allowsSubinvitations;

        // Depends only on the screen and card, not on permission, so an admin in screen type 1
        // with a non-3 card still gets enabled user-type buttons.
        this.canEditSubinvitationsAllowed = screenType == 1 && card.type != 3;
        // Only GUEST on the editable screen may change between location and room; in screen type 2
        // the type segments stay disabled.
        this.canEditInvitationType = this.permissionType == Location.UserSettings.PermissionType.GUEST && screenType == 1;
    }

    /**
     * Reads the colour through a cast, so the host must be a ZalnovelActivity or a
     * ClassCastException is thrown.
     */
    public final int getAccentColor2() {
        return ((ZalnovelActivity) this.activity).getAccentColor();
    }

    /**
     * ColorStateList uses the first state spec that matches, so the unchecked spec (negative
     * attribute) maps to gray and the checked spec maps to the accent colour.
     */
    public final ColorStateList buildSwitchTintList() {
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int colors[] = {
                Color.GRAY,
                getAccentColor2()
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public final int getItemCount() {
        // In screen type 1 there are just two rows, the form at position 0 and the footer at 1.
        int count;
        if (this.screenType == 1) {
            count = 2;
        } else {
            // Each non-empty section adds a header plus its items. For example 3 packs and 2
            // sub-invitations give 2 + (3 + 1) + (2 + 1) = 9 rows, while a null or empty array
            // adds nothing.
            count = 2 + (this.cardPacks != null && this.cardPacks.length != 0 ? this.cardPacks.length + 1 : 0)
                    + (!this.subInvitations.isEmpty() ? this.subInvitations.size() + 1 : 0);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is always the form, in both screen types.
        if (position == 0) {
            return ITEM_TYPE_GROUP_CREATION;
        } else if (this.screenType == 2) {
            // With packs present, position 1 is the header and positions 2 up to 1 + length are
            // packs; with 3 packs that is positions 2 to 4.
            if (this.cardPacks != null && this.cardPacks.length != 0) {
                if (position == 1) {
                    return ITEM_TYPE_CARD_PACKS_HEADER;
                } else if (position - 2 < (this.cardPacks != null && this.cardPacks.length != 0 ? this.cardPacks.length : 0)) {
                    return ITEM_TYPE_CARD_PACK;
                }
            }

            // Invitation positions are counted back from the end of the list. With 9 rows and 2
            // invitations the header sits at 9 - 2 - 1 = 6 and the items at 7 and 8.
            if (!this.subInvitations.isEmpty()) {
                if (position == getItemCount() - this.subInvitations.size() - 1) {
                    return ITEM_TYPE_INVITATIONS_HEADER;
                }
                if (position >= getItemCount() - this.subInvitations.size()) {
                    return ITEM_TYPE_INVITATION;
                }
            }
        }

        // Every remaining position lands here. In the 9-row example that is position 5, so in
        // screen type 2 the footer sits between the pack rows and the invitations header; in
        // screen type 1 it is position 1.
        return ITEM_TYPE_FOOTER;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from position, so it must match the type used when the holder was
        // created; the casts below rely on that.
        int viewType = getItemViewType(position);
        final Context context;
        GroupCreationViewHolder creationViewHolder;
        switch (viewType) {
            case ITEM_TYPE_GROUP_CREATION:
                creationViewHolder = (GroupCreationViewHolder) holder;

                // Screen type 1 shows the permission row and makes the sub-invitation controls
                // usable when the flag is set. The visibilities of the duration and sub-invitation
                // layouts set here are set again further down, which decides their final state.
                if (this.screenType == 1) {
                    creationViewHolder.permissionLayout.setVisibility(View.VISIBLE);

                    if (this.subinvitationsAllowedFlag) {
                        creationViewHolder.subinvitationsLayout.setVisibility(View.VISIBLE);
                        creationViewHolder.subinvitationsSwitch.setEnabled(true);
                        creationViewHolder.subinvitationsDecreaseButton.setEnabled(true);
                        creationViewHolder.subinvitationsIncreaseButton.setEnabled(true);
                    } else {
                        creationViewHolder.subinvitationsLayout.setVisibility(View.GONE);
                    }

                    creationViewHolder.durationLayout.setVisibility(this.canEditPermissions ? View.VISIBLE : View.GONE);

                } else if (this.screenType == 2) {
                    // Only the detail view fills the name input; the editable form leaves whatever
                    // text the view already holds.
                    creationViewHolder.nameInput.setText(this.groupName);

                    // Disable editing
                    creationViewHolder.invitationTypeGroup.setEnabled(false);
                    creationViewHolder.locationButton.setEnabled(false);
                    creationViewHolder.roomButton.setEnabled(false);
                    // Several of these enabled states are set again after this block, from
                    // canEditInvitationType and roomSelectable. Both of those results keep the
                    // type controls disabled in screen type 2.
                    creationViewHolder.invitationTypeLayout.setEnabled(this.roomSelectable);
                    creationViewHolder.subinvitationsSwitch.setEnabled(false);
                    creationViewHolder.subinvitationsDecreaseButton.setVisibility(View.GONE);
                    creationViewHolder.subinvitationsIncreaseButton.setVisibility(View.GONE);
                    creationViewHolder.durationLimitSwitch.setEnabled(false);
                    creationViewHolder.durationIncreaseButton.setEnabled(false);
                    creationViewHolder.durationDecreaseButton.setEnabled(false);

                }

                // The admin, installer and guest buttons are enabled together with their group,
                // all from the same flag.
                creationViewHolder.userTypeGroup.setEnabled(this.canEditSubinvitationsAllowed);
                creationViewHolder.adminButton.setEnabled(this.canEditSubinvitationsAllowed);
                creationViewHolder.installerButton.setEnabled(this.canEditSubinvitationsAllowed);
                creationViewHolder.guestButton.setEnabled(this.canEditSubinvitationsAllowed);

                // Ordinal 2 checks the admin segment, 3 the guest segment and 4 the installer
                // segment; any other ordinal leaves the current check unchanged.
                switch (this.permissionType.ordinal()) {
                    case 2:
                        creationViewHolder.userTypeGroup.check(R.id.btnAdmin);
                        break;
                    case 3:
                        creationViewHolder.userTypeGroup.check(R.id.btnGuest);
                        break;
                    case 4:
                        creationViewHolder.userTypeGroup.check(R.id.btnInstaller);
                        break;
                }

                // When room type is not 2 and no rooms are set, this holds the select-room prompt.
                creationViewHolder.invitationTypeValue.setText(this.selectionText);

                // Case 1 checks the location segment and case 2 the room segment; other results
                // leave the group as it was.
                switch (ActionType.ordinal(this.roomType)) {
                    case 1:
                        creationViewHolder.invitationTypeGroup.check(R.id.btnLocation);
                        break;
                    case 2:
                        creationViewHolder.invitationTypeGroup.check(R.id.btnRoom);
                        break;
                }

                // Enable or disable depending on canEditInvitationType (generally speaking, this is only enabled when creating the invitation)
                creationViewHolder.invitationTypeGroup.setEnabled(this.canEditInvitationType);
                creationViewHolder.locationButton.setEnabled(this.canEditInvitationType);
                // The room segment also needs isGuest, though canEditInvitationType already
                // requires GUEST, so both give the same result.
                creationViewHolder.roomButton.setEnabled(isGuest && this.canEditInvitationType);

                // Only room type 3 shows the arrow and makes the selection row clickable.
                if (this.roomSelectable) {
                    creationViewHolder.roomArrow.setVisibility(View.VISIBLE);
                    creationViewHolder.invitationTypeLayout.setEnabled(true);
                } else {
                    creationViewHolder.roomArrow.setVisibility(View.GONE);
                    creationViewHolder.invitationTypeLayout.setEnabled(false);
                }

                // The duration section shows when either flag is true, so it can be visible yet
                // read-only. A GUEST on screen type 1 with a type-3 card is one such case.
                if (this.canEditPermissions || this.canEditDuration) {
                    creationViewHolder.durationLayout.setVisibility(View.VISIBLE);

                    // A null duration means no limit: the switch is off and both the edit and info
                    // layouts are hidden.
                    if (this.duration == null) {
                        creationViewHolder.durationLimitSwitch.setChecked(false);
                        creationViewHolder.durationEditLayout.setVisibility(View.GONE);
                        creationViewHolder.durationInfoLayout.setVisibility(View.GONE);
                    } else {
                        creationViewHolder.durationLimitSwitch.setChecked(true);
                        creationViewHolder.durationEditLayout.setVisibility(View.VISIBLE);
                        creationViewHolder.durationInfoLayout.setVisibility(View.VISIBLE);

                        // We set the values based on the DayTime instance
                        int days = this.duration.day;
                        // Integer division by 30 turns days into whole months: 45 days gives 1 and
                        // is shown as "1 months", dropping the 15 remaining days, while 20 days
                        // gives 0 and is shown as "20 days".
                        int months = days / 30;

                        if (months > 0) {
                            creationViewHolder.durationQuantityView.setText(Integer.toString(months));
                            creationViewHolder.durationUnitView.setText(R.string.global_months);
                        } else {
                            creationViewHolder.durationQuantityView.setText(Integer.toString(days));
                            creationViewHolder.durationUnitView.setText(R.string.global_days);
                        }
                    }

                    // Enable them depending of canEditDuration
                    creationViewHolder.durationLimitSwitch.setEnabled(this.canEditDuration);
                    creationViewHolder.durationDecreaseButton.setEnabled(this.canEditDuration);
                    creationViewHolder.durationIncreaseButton.setEnabled(this.canEditDuration);

                    creationViewHolder.durationUnitGroup.setEnabled(this.canEditDuration);
                    // The checked segment follows mode, not the unit chosen above for the info
                    // text, so a 20-day duration still checks months while mode is the default.
                    creationViewHolder.durationUnitGroup.check(this.mode == DURATION_UNIT_MONTH ? R.id.btnMonths : R.id.btnDays);
                } else {
                    creationViewHolder.durationLayout.setVisibility(View.GONE);

                    // Unchecking the switch keeps a recycled holder from showing the previous
                    // row's checked state.
                    creationViewHolder.durationLimitSwitch.setChecked(false);
                }

                if (this.subinvitationsAllowed) {
                    creationViewHolder.subinvitationsSwitch.setChecked(this.subinvitationsAllowedFlag);
                    creationViewHolder.subinvitationsQuantityView.setText(String.valueOf(this.subinvitationsQuantity));

                    // The quantity row is shown only while the allow flag is on; the quantity text
                    // is set either way.
                    creationViewHolder.subinvitationsQuantityLayout.setVisibility(this.subinvitationsAllowedFlag ? View.VISIBLE : View.GONE);
                    creationViewHolder.subinvitationsLayout.setVisibility(View.VISIBLE);
                } else {
                    creationViewHolder.subinvitationsLayout.setVisibility(View.GONE);
                }

                // On a freshly created holder the setChecked and check calls above have already
                // run before these listeners are attached, so they do not reach these handlers.
                // Each listener receives this adapter and a numeric code.
                ProfileTextWatcher watcher = new ProfileTextWatcher(this, creationViewHolder);
                creationViewHolder.nameInput.addTextChangedListener(watcher);
                creationViewHolder.userTypeGroup.setOnCheckedChangeListener(new RadioCheckListener(3, this));
                creationViewHolder.invitationTypeGroup.setOnCheckedChangeListener(new RadioGroupListener(4, this));

                creationViewHolder.invitationTypeLayout.setOnClickListener(new SemaphoreInsertTask(8, this));

                creationViewHolder.subinvitationsSwitch.setOnCheckedChangeListener(new ToggleCheckListener(0, this));
                creationViewHolder.subinvitationsDecreaseButton.setOnClickListener(new ClickActionListener(5, this));

                creationViewHolder.subinvitationsIncreaseButton.setOnClickListener(new PreviousDayListener(7, this));

                creationViewHolder.durationLimitSwitch.setOnCheckedChangeListener(new ConfigCheckedChangeListener(5, this));
                creationViewHolder.durationUnitGroup.setOnCheckedChangeListener(new RadioGroupListener2(3, this));

                creationViewHolder.durationDecreaseButton.setOnClickListener(new DialogClickListener(13, this));

                creationViewHolder.durationIncreaseButton.setOnClickListener(new ClickDispatcher(10, this));

                break;
            case ITEM_TYPE_CARD_PACKS_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                context = headerViewHolder.itemView.getContext();
                // Both headers share HeaderViewHolder and the same layout; only the text set here
                // tells them apart.
                headerViewHolder.headerView.setText(context.getString(R.string.invitation_group_info_packs_header));
                break;
            case ITEM_TYPE_CARD_PACK:
                CardPackViewHolder cardPackViewHolder = (CardPackViewHolder) holder;
                context = cardPackViewHolder.itemView.getContext();

                // The background is set on every bind, so recycled rows always get the white
                // colour.
                int color = context.getColor(R.color.white);

                cardPackViewHolder.itemView.setBackgroundColor(color);

                // Pack rows start at position 2, after the form and the header, so position 2 maps
                // to cardPacks[0].
                CardSet pack = this.cardPacks != null && this.cardPacks.length != 0 ? this.cardPacks[position - 2] : null;

                if (pack == null) {
                    cardPackViewHolder.nameView.setText(context.getString(R.string.no_value));
                    cardPackViewHolder.remainingView.setVisibility(View.GONE);
                } else {
                    cardPackViewHolder.nameView.setText(holder.itemView.getContext().getString(R.string.invitation_group_info_pack_name, pack.name));

                    // Remaining cards are total minus used: a pack of 10 with 4 used gives 6, and
                    // the string resource is formatted with 6 and 10.
                    int remainingCards = pack.numberOfCards - pack.numberOfCardsUsed;
                    String s = holder.itemView.getContext().getString(R.string.invitation_group_info_pack_count, remainingCards, pack.numberOfCards);
                    cardPackViewHolder.remainingView.setText(s);

                    cardPackViewHolder.remainingView.setVisibility(View.VISIBLE);
                }
                break;
            case ITEM_TYPE_INVITATIONS_HEADER:
                HeaderViewHolder invitationsHeaderViewHolder = (HeaderViewHolder) holder;
                context = invitationsHeaderViewHolder.itemView.getContext();
                invitationsHeaderViewHolder.headerView.setText(context.getString(R.string.invitations));
                break;
            case ITEM_TYPE_INVITATION:
                InvitationViewHolder invitationViewHolder = (InvitationViewHolder) holder;
                color = invitationViewHolder.itemView.getContext().getColor(R.color.white);

                invitationViewHolder.itemView.setBackgroundColor(color);

                // Invitations are listed in reverse order
                int index = getItemCount() - position - 1;
                Invitation invitation = this.subInvitations.isEmpty() ? null : this.subInvitations.get(index);

                context = invitationViewHolder.itemView.getContext();

                int accentColor = ((ZalnovelActivity) this.activity).getAccentColor();
                TextView textView;

                if (invitation == null) {
                    invitationViewHolder.avatarFrame.setVisibility(View.GONE);
                    invitationViewHolder.timeView.setVisibility(View.GONE);
                    invitationViewHolder.usernameView.setText(R.string.no_value);
                    invitationViewHolder.arrowView.setVisibility(View.GONE);
                } else {
                    invitationViewHolder.avatarFrame.setVisibility(View.VISIBLE);
                    invitationViewHolder.timeView.setVisibility(View.VISIBLE);
                    invitationViewHolder.arrowView.setVisibility(View.VISIBLE);

                    // Reset to normal first because the pending and cancelled branches may set
                    // italics, and a recycled row would otherwise keep them.
                    invitationViewHolder.usernameView.setTypeface(null, Typeface.NORMAL);

                    try {
                        // The avatar loader reads its values from a JSONObject by key, so the
                        // invitation's avatar and id are packed under the same two keys passed to
                        // it below.
                        JSONObject obj = new JSONObject();
                        obj.put("user_avatar", invitation.userAvatar);
                        obj.put("user_id", invitation.userId);

                        User.loadAvatarImage(
                                context,
                                obj,
                                invitationViewHolder.avatarView,
                                "user_avatar",
                                "user_id"
                        );
                    } catch (JSONException e) {
                        // put throws the checked JSONException; when it does, the stack trace is
                        // printed and the avatar load for this row is skipped.
                        e.printStackTrace();
                    }

                    // Blank or whitespace-only values become null here, so the checks below treat
                    // them as missing.
                    String userName = AppUtils.trimToNull(invitation.userName);
                    String email = AppUtils.trimToNull(invitation.userEmail);

                    // Email wins over user name when both are present; the initials below come
                    // from the user name only.
                    String username = email == null ? userName : email;

                    String firstLetter = User.firstLetter(userName);
                    textView = invitationViewHolder.initialsView;
                    textView.setText(firstLetter);

                    String invitationText = InvitationFormatter.formatLocalStatus(context, invitation);

                    // Cases 1 and 2 share the pending handling and cases 4 to 6 the cancelled or
                    // expired handling, each showing a placeholder in italics when no username
                    // exists. Case 3 shows the schedule while the invitation is enabled and the
                    // status text otherwise.
                    switch (ActionType.ordinal(invitation.status)) {
                        // Pending
                        case 1:
                        case 2:
                            if (username != null)
                                invitationViewHolder.usernameView.setText(username);
                            else {
                                invitationViewHolder.usernameView.setText(R.string.invitation_pending_without_user);
                                invitationViewHolder.usernameView.setTypeface(null, Typeface.ITALIC);
                            }
                            invitationViewHolder.timeView.setText(invitationText);
                            break;
                        case 3:
                            invitationViewHolder.usernameView.setText(username);
                            if (invitation.enabled) {
                                invitationViewHolder.timeView.setText(InvitationFormatter.formatSchedule(context, invitation));
                            }
                            else {
                                invitationViewHolder.timeView.setText(invitationText);
                            }
                            break;
                        // Cancelled or expired
                        case 4:
                        case 5:
                        case 6:
                            if (username != null)
                                invitationViewHolder.usernameView.setText(username);
                            else {
                                invitationViewHolder.usernameView.setText(R.string.invitation_cancelled_or_expired_without_user);
                                invitationViewHolder.usernameView.setTypeface(null, Typeface.ITALIC);
                            }
                            invitationViewHolder.timeView.setText(invitationText);
                            break;
                    }

                    Drawable backgroundAvatarDrawable = invitationViewHolder.backgroundAvatarView.getDrawable();
                    // SRC_ATOP paints the accent colour over the drawable's opaque pixels only,
                    // keeping its shape; the arrow below gets the same treatment.
                    backgroundAvatarDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

                    Drawable arrowDrawable = invitationViewHolder.arrowView.getDrawable();
                    arrowDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

                    textView = invitationViewHolder.initialsView;

                    textView.setTextColor(accentColor);

                    // The click listener carries the invitation, so each row's handler gets its
                    // own entry.
                    invitationViewHolder.itemView.setOnClickListener(new ActivityClickListener(5, this, invitation));
                }
                break;
            case ITEM_TYPE_FOOTER:
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                // The footer text depends on the screen: save for screen type 1, update for screen
                // type 2, replacing the update text set at creation.
                buttonViewHolder.button.setText(this.screenType == 1
                        ? buttonViewHolder.itemView.getContext().getString(R.string.save)
                        : buttonViewHolder.itemView.getContext().getString(R.string.update));
                buttonViewHolder.button.setOnClickListener(new ClickHandler(6, this));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Colours and tints are applied here, once per holder, because they depend only on the
        // host's accent colour and not on the position.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case ITEM_TYPE_GROUP_CREATION:
                view = inflater.inflate(R.layout.list_item_invitation_group_creation, parent, false);
                GroupCreationViewHolder groupCreationViewHolder = new GroupCreationViewHolder(view);

                groupCreationViewHolder.userTypeGroup.setTintColor(getAccentColor2());
                groupCreationViewHolder.invitationTypeGroup.setTintColor(getAccentColor2());

                // The switch thumbs get the gray/accent state list so their colour follows the
                // checked state.
                androidx.core.graphics.drawable.DrawableCompat.setTintList(groupCreationViewHolder.subinvitationsSwitch.getThumbDrawable(), buildSwitchTintList());
                groupCreationViewHolder.subinvitationsDecreaseButton.getBackground().setColorFilter(getAccentColor2(), PorterDuff.Mode.SRC_ATOP);
                groupCreationViewHolder.subinvitationsIncreaseButton.getBackground().setColorFilter(getAccentColor2(), PorterDuff.Mode.SRC_ATOP);

                androidx.core.graphics.drawable.DrawableCompat.setTintList(groupCreationViewHolder.durationLimitSwitch.getThumbDrawable(), buildSwitchTintList());
                groupCreationViewHolder.durationUnitGroup.setTintColor(getAccentColor2());
                groupCreationViewHolder.durationDecreaseButton.getBackground().setColorFilter(getAccentColor2(), PorterDuff.Mode.SRC_ATOP);
                groupCreationViewHolder.durationIncreaseButton.getBackground().setColorFilter(getAccentColor2(), PorterDuff.Mode.SRC_ATOP);
                // The installer segment is hidden on every form row, even though binding may check
                // it for installer permissions.
                groupCreationViewHolder.installerButton.setVisibility(View.GONE);

                return groupCreationViewHolder;
            case ITEM_TYPE_CARD_PACKS_HEADER:
            case ITEM_TYPE_INVITATIONS_HEADER:
                view = inflater.inflate(R.layout.list_item_header, parent, false);
                return new HeaderViewHolder(view);
            case ITEM_TYPE_CARD_PACK:
                view = inflater.inflate(R.layout.list_item_card_pack, parent, false);
                return new CardPackViewHolder(view);
            case ITEM_TYPE_INVITATION:
                view = inflater.inflate(R.layout.list_item_invitation, parent, false);
                return new InvitationViewHolder(view);
            case ITEM_TYPE_FOOTER:
            default:
                // The footer has no layout file: a LinearLayout is built in code with one button
                // as its only child, which ButtonViewHolder expects at index 0.
                Context context = parent.getContext();

                LinearLayout layout = new LinearLayout(context);
                ViewGroup.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(params1);

                Button button = new Button(context);
                button.setBackground(DeviceIcons.Drawables.getDrawable(context, R.drawable.button_custom));
                button.setText(context.getString(R.string.update));
                button.setTextColor(context.getColor(R.color.white));

                ViewGroup.MarginLayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Margins are given in dp and converted to pixels, in left, top, right, bottom
                // order: 15, 35, 15 and 20.
                params2.setMargins(
                        (int) AppUtils.dpToPx(context, 15.0F),
                        (int) AppUtils.dpToPx(context, 35.0F),
                        (int) AppUtils.dpToPx(context, 15.0F),
                        (int) AppUtils.dpToPx(context, 20.0F)
                );

                button.setLayoutParams(params2);

                layout.addView(button);
                return new ButtonViewHolder(layout);
        }
    }

    /**
     * Holds the form row's inputs, segmented groups, switches and buttons, found once by id so
     * binding does not search the view tree again.
     */
    public static final class GroupCreationViewHolder extends RecyclerView.ViewHolder {

        public final EditText nameInput;

        public final SegmentedGroup userTypeGroup;

        public final SegmentedGroup invitationTypeGroup;

        public final RadioButton locationButton;

        public final RadioButton roomButton;

        public final RadioButton guestButton;

        public final RadioButton adminButton;

        public final RadioButton installerButton;

        public final LinearLayout invitationTypeLayout;

        public final TextView invitationTypeValue;

        public final ImageView roomArrow;

        // Subinvitations
        public final SwitchCompat subinvitationsSwitch;

        public final LinearLayout subinvitationsQuantityLayout;

        public final TextView subinvitationsQuantityView;

        public final Button subinvitationsDecreaseButton;

        public final Button subinvitationsIncreaseButton;

        // Duration
        public final LinearLayout durationLayout;

        public final SwitchCompat durationLimitSwitch;

        public final TextView durationQuantityView;

        public final TextView durationUnitView;

        public final SegmentedGroup durationUnitGroup;

        public final LinearLayout durationInfoLayout;

        public final LinearLayout durationEditLayout;

        public final Button durationDecreaseButton;

        public final Button durationIncreaseButton;

        public final LinearLayout permissionLayout;

        public final LinearLayout subinvitationsLayout;

        /**
         * Every field is looked up in the inflated creation layout, so each id must exist there or
         * the field is null and binding fails.
         */
        public GroupCreationViewHolder(final View view) {
            super(view);

            nameInput = view.findViewById(R.id.etName);

            userTypeGroup = view.findViewById(R.id.segUserType);

            adminButton = view.findViewById(R.id.btnAdmin);
            installerButton = view.findViewById(R.id.btnInstaller);
            guestButton = view.findViewById(R.id.btnGuest);

            invitationTypeGroup = view.findViewById(R.id.segInvitationType);

            locationButton = view.findViewById(R.id.btnLocation);
            roomButton = view.findViewById(R.id.btnRoom);

            invitationTypeLayout = view.findViewById(R.id.linlaInvitationTypeSelection);
            invitationTypeValue = view.findViewById(R.id.tvInvitationTypeValue);
            roomArrow = view.findViewById(R.id.ivRoomArrow);

            permissionLayout = view.findViewById(R.id.permissionTypeLayout);

            subinvitationsLayout = view.findViewById(R.id.linlaSubinvitations);
            subinvitationsSwitch = view.findViewById(R.id.swSubinvitationsAllowed);
            subinvitationsQuantityLayout = view.findViewById(R.id.linlaSubinvitationsQuantity);
            subinvitationsQuantityView = view.findViewById(R.id.tvSubinvitationsQuantity);
            subinvitationsDecreaseButton = view.findViewById(R.id.btnSubinvitationsDecrease);
            subinvitationsIncreaseButton = view.findViewById(R.id.btnSubinvitationsIncrease);

            durationLayout = view.findViewById(R.id.linlaDuration);
            durationLimitSwitch = view.findViewById(R.id.swDurationLimit);
            durationInfoLayout = view.findViewById(R.id.linlaDurationInfo);
            durationQuantityView = view.findViewById(R.id.tvDurationInfoQuantity);
            durationUnitView = view.findViewById(R.id.tvDurationInfoUnit);
            durationEditLayout = view.findViewById(R.id.linlaDurationEdit);
            durationUnitGroup = view.findViewById(R.id.segDurationUnit);
            durationDecreaseButton = view.findViewById(R.id.btnDurationEditDecrease);
            durationIncreaseButton = view.findViewById(R.id.btnDurationEditIncrease);

        }
    }

    /**
     * Shared by the card-pack and invitations headers, which differ only in the text set when
     * binding.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerView;

        public HeaderViewHolder(View view) {
            super(view);

            this.headerView = view.findViewById(R.id.tvHeader);
        }
    }

    /**
     * Holds the pack name and the remaining-count text; the remaining view is hidden when no pack
     * is available.
     */
    public static final class CardPackViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public final TextView remainingView;

        public CardPackViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tvCardPackName);
            this.remainingView = view.findViewById(R.id.tvCardPackRemaining);
        }
    }

    /**
     * Holds the sub-invitation row views; the background avatar and arrow drawables are recoloured
     * with the accent when binding.
     */
    public static final class InvitationViewHolder extends RecyclerView.ViewHolder {
        public final TextView usernameView;

        public final TextView timeView;

        public final TextView initialsView;

        public final ImageView avatarView;

        public final ImageView backgroundAvatarView;

        public final ImageView arrowView;

        public final FrameLayout avatarFrame;

        public InvitationViewHolder(View view) {
            super(view);
            this.usernameView = view.findViewById(R.id.tvUsername);
            this.timeView = view.findViewById(R.id.tvInvitationTime);
            this.avatarView = view.findViewById(R.id.ivAvatar);
            this.initialsView = view.findViewById(R.id.tvUserInitials);
            this.backgroundAvatarView = view.findViewById(R.id.ivBackgroundAvatar);
            this.arrowView = view.findViewById(R.id.ivArrow);
            this.avatarFrame = view.findViewById(R.id.flAvatar);
        }
    }

    /**
     * Wraps the code-built footer layout, whose only child is the button.
     */
    public static final class ButtonViewHolder extends RecyclerView.ViewHolder {
        public final Button button;

        public ButtonViewHolder(LinearLayout linearLayout) {
            super(linearLayout);

            // The cast relies on the button being child 0, as added in onCreateViewHolder.
            this.button = (Button) linearLayout.getChildAt(0);
        }
    }
}
