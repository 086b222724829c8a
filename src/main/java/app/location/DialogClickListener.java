/*
 * Acts on a dialog button about an invitation, choosing what to do by the type fixed at
 * construction. The dialog and button index passed to onClick are not used.
 */
package app.location;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Invitation;

import app.background.ProfileEditor;
import app.listeners.ActionClickListener;
import app.callbacks.DialogDismissListener;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final LocationMainActivity activity;
    public final Invitation invitation;

    public DialogClickListener(LocationMainActivity activity, Invitation invitation, int type) {
        this.type = type;
        this.activity = activity;
        this.invitation = invitation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LocationMainActivity activity = this.activity;
        Invitation invitation = this.invitation;
        switch(this.type) {
            case 0:
                LocationMainPresenter presenter = activity.presenter;
                // Type 0 runs ProfileEditor with the presenter and invitation on a new thread, off
                // the thread that delivered the click.
                new Thread(new ProfileEditor(presenter, invitation, null, 3)).start();
                return;
            default:
                // Every other type opens a second alert asking for confirmation. Its positive
                // button passes the activity and invitation to ActionClickListener, and its
                // negative button uses DialogDismissListener.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.cancel_invitation))
                        .setMessage(activity.getString(R.string.delete_invitation_confirmation_location))
                        .setPositiveButton(R.string.cancel_invitation_confirm, new ActionClickListener(2, activity, invitation))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(R.string.cancel_invitation_discard, new DialogDismissListener(4))
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
