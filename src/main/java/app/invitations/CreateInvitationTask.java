/*
 * Builds an admin invitation that transfers the current location, requests it from the server
 * through the sharer's fetcher, and shares the returned link. run is meant for a worker thread:
 * the blocking request happens here, and each outcome is handed back to the main looper as a
 * posted task. The sharer supplies the host context, the fetcher and the field that keeps the
 * result.
 */
package app.invitations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.clockin.StatusPostTask;
import app.tasks2.RunnableTask;

import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class CreateInvitationTask implements Runnable {
    public final InvitationSharer owner;
    /**
     * Stored inverted as transferLocationPermanent, so a restricted invitation is never a
     * permanent transfer.
     */
    public final boolean restricted;
    public final String note;
    public final Date endDate;

    public CreateInvitationTask(InvitationSharer owner, boolean restricted, Date endDate) {
        this.owner = owner;
        this.restricted = restricted;
        this.note = null;
        this.endDate = endDate;
    }

    @Override
    public void run() {
        InvitationSharer sharer = owner;

        Invitation invitation = new Invitation();

        invitation.type = 2;
        invitation.uid = Location.getCurrentLocationUID((Context) sharer.host);
        invitation.permission = Location.UserSettings.PermissionType.ADMIN;
        invitation.transferLocation = true;
        invitation.transferLocationPermanent = !restricted;
        // Only a non-empty note becomes the installation code; null or empty leaves that field
        // unset.
        if (note != null && !note.isEmpty()) {
            invitation.installationCode = note;
        }

        invitation.periodType = 2;
        // The seconds are a literal 00, so times are cut to the minute, and the zone is UTC:
        // 14:37:52 local time at UTC+2 is written as "12:37:00" on that day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));

        invitation.begin = dateFormat.format(new Date());
        // Without an end date the end field stays null instead of being formatted.
        invitation.end = endDate != null ? dateFormat.format(endDate) : null;

        try {
            sharer.created = sharer.fetcher.fetch((Context) sharer.host, invitation);
            // The invitation link the server made ("url") is the text shared for the transfer;
            // shareText starts an activity directly from this worker thread.
            sharer.shareText(sharer.created.url);
            // Success is reported on the main thread after the share chooser has been started.
            new Handler(Looper.getMainLooper()).post(new StatusPostTask(8, sharer));
        } catch (InvitationManager.UnknownErrorException | InvitationManager.SubinvitationsLimitReachedException | InvitationManager.InvitationsLimitReachedException | InvitationManager.OwnerPermissionRequiredException | InvitationManager.InvitationsNotAllowedException | InvitationManager.RoomNotExistsException | InvitationManager.LocationNotExistsException e) {
            e.printStackTrace();

            new Handler(Looper.getMainLooper()).post(new RunnableTask(12, sharer.host));
        }
    }
}
