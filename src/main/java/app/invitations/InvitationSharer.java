/*
 * Opens the system share chooser with a plain-text message built from a resource template, the
 * current location's name and the given text. The same object carries the fetcher used to request
 * invitations and the slot where the last created one is kept.
 */
package app.invitations;

import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

public final class InvitationSharer {
    public final ShareHost host;
    public final InvitationFetcher fetcher;
    public Invitation created = null;

    public InvitationSharer(ShareHost host) {
        this.host = host;
        this.fetcher = new InvitationFetcher();
    }

    public void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, ((Context) host).getString(R.string.transfer_send, Location.getCurrentLocationName((Context) host), text));
        sendIntent.setType("text/plain");
        ((ZalnovelActivity) host).startActivity(Intent.createChooser(sendIntent, ((Context) host).getText(R.string.send_to)));
    }
}
