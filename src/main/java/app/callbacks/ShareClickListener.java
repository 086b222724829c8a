/*
 * Click listener holding an action id, a target and an extra object; onClick casts both to the
 * types its case expects. Action 0 shares a video URI through the system chooser, action 1 starts
 * invitation work on a new thread and closes the dialog, action 2 opens location settings, and any
 * other id broadcasts a device's JSON through BroadcastHelper.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.user.checks.ZalnovelLocationServicesCheck;
import broadcast.BroadcastHelper;
import app.device.Plug30Device;
import app.invitations.InvitationSession;
import app.invitations.InvitationTaskRunnable;

public final class ShareClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;
    public final Object extra;

    public ShareClickListener(final int actionId, final Object target, final Object extra) {
        this.actionId = actionId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0: {
                LogAdapter videoLogAdapter = (LogAdapter) this.target;
                Uri uri = (Uri) this.extra;
                videoLogAdapter.getClass();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The "video/mp4" type limits chooser targets to apps accepting MP4 video, and the
                // chooser has an empty title; the adapter's context must be an Activity, since
                // Android requires FLAG_ACTIVITY_NEW_TASK otherwise.
                sendIntent.setType("video/mp4");
                Intent shareIntent = Intent.createChooser(sendIntent, "");
                videoLogAdapter.context.startActivity(shareIntent);
                return;
            }
            case 1: {
                InvitationCreationActivity invitationCreationActivity = (InvitationCreationActivity) this.target;
                AlertDialog dialog = (AlertDialog) this.extra;
                InvitationSession session = invitationCreationActivity.session;
                session.getClass();
                // The dialog is dismissed right after the thread starts, without waiting for
                // InvitationTaskRunnable action 1.
                new Thread(new InvitationTaskRunnable(session, 1)).start();
                dialog.dismiss();
                return;
            }
            case 2: {
                ZalnovelLocationServicesCheck locationServicesCheck = (ZalnovelLocationServicesCheck) this.target;
                Activity activity = (Activity) this.extra;
                ZalnovelLocationServicesCheck.openLocationServicesSettings(locationServicesCheck, activity, view);
                return;
            }
            default: {
                Plug30Device plug30Device = (Plug30Device) this.target;
                Context context = (Context) this.extra;
                int defaultValue = Plug30Device.DEFAULT_VALUE;
                plug30Device.getClass();
                // Receivers must listen for "Device.BROADCAST_DEVICE_CLICKED" and read the
                // "device" extra as a JSON string.
                Intent intent = new Intent("Device.BROADCAST_DEVICE_CLICKED");
                intent.putExtra("device", plug30Device.toJSONObject().toString());
                BroadcastHelper.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
