package app.invitation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupWizardActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import app.data.CardInfo;
import app.data.UserInvitation;

/**
 * Controller of the invitation group list: loads the groups of the current location and routes a
 * scanned card code to the screen that handles it (a new group, the group the card pack already
 * belongs to, or the NFC data card form).
 */
public final class CardTaskHolder {

    public final InvitationGroupListActivity activity;
    public final Context context;

    /**
     * Card and group lookups; {@link #cards} is the same loader.
     */
    public final InvitationGroupLoader listener;
    /**
     * Alias of listener: both fields refer to the one loader built here.
     */
    public final InvitationGroupLoader cards;

    /**
     * The invitations of the location, handed on to a group's detail screen ("invitation_list").
     */
    public final ArrayList invitationList;

    /**
     * Starts false. When a pack or card starts a new group, true opens the wizard instead of the
     * plain creation form.
     */
    public boolean hasGroups;

    public CardTaskHolder(InvitationGroupListActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.listener = new InvitationGroupLoader(this);
        this.cards = this.listener;
        Intent intent = activity.getIntent();
        // A missing extra or a null list leaves an empty list, so a group's detail screen always
        // gets a list.
        ArrayList list = intent.hasExtra("invitation_list")
                ? intent.getParcelableArrayListExtra("invitation_list") : null;
        this.invitationList = list != null ? list : new ArrayList();
        this.hasGroups = false;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Fetches the groups off the main thread; the list is shown by UiTask case 8.
     */
    public final void loadGroups() {
        new Thread(new GroupListLoadTask(this, 0)).start();
    }

    /**
     * Asks the server what the scanned code is; card packs and NFC cards go on through
     * {@link NfcCodeCallback}.
     */
    public final void onCodeScanned(String code) {
        // The answer comes back through NfcCodeCallback, which holds the loader rather than this
        // holder.
        CardInfo.fetchCardInfo(this.context, code, new NfcCodeCallback(this.listener));
    }

    /**
     * An unused card pack: a pack already tied to a group opens that group, otherwise the pack
     * starts a new group (through the wizard when groups exist, so it can join one of them).
     */
    public final void deliver(Card card, UserInvitation group) {
        // May be called from the lookup thread. It then reposts itself through DelayedWaitTask
        // kind 0 so the intent is built and started on the main thread. The argument order there
        // is group, then card.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new DelayedWaitTask(this, group, card, 0));
            return;
        }
        Location location = Location.getCurrentLocation(this.activity);
        Intent intent;
        // A known group wins: only the group and the location's invitations are passed on, not the
        // card.
        if (group != null) {
            intent = new Intent(this.activity, InvitationGroupCreationActivity.class);
            intent.putExtra("invitation_group", group);
            intent.putExtra("invitation_list", this.invitationList);
        } else {
            intent = new Intent(this.activity,
                    this.hasGroups ? InvitationGroupWizardActivity.class : InvitationGroupCreationActivity.class);
            intent.putExtra("card", card);
        }
        // Location is optional; when none is current, the target screen gets no "location" extra.
        if (location != null) {
            intent.putExtra("location", location);
        }
        this.activity.startActivityForResult(intent, InvitationGroupListActivity.REQUEST_GROUP);
    }

    /**
     * An unused NFC card: it is set up like a card pack, with the scanned code passed along.
     */
    public final void launchCard(Card card, CardInfo codeInfo) {
        // Always posted, even from the main thread, so the activity starts only after the current
        // message has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            Location location = Location.getCurrentLocation(this.activity);
            Intent intent = new Intent(this.activity,
                    this.hasGroups ? InvitationGroupWizardActivity.class : InvitationGroupCreationActivity.class);
            intent.putExtra("card", card);
            // Unlike deliver, the scanned code info travels with the card.
            intent.putExtra("code", codeInfo);
            if (location != null) {
                intent.putExtra("location", location);
            }
            this.activity.startActivityForResult(intent, InvitationGroupListActivity.REQUEST_GROUP);
        });
    }

    /**
     * An NFC card in use: its holder's data can be edited.
     */
    public final void showCard(Card card) {
        // Posted like launchCard, so it may be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(this.activity, NFCDataCardUpdateActivity.class);
            intent.putExtra("card", card);
            this.activity.startActivity(intent);
        });
    }
}
