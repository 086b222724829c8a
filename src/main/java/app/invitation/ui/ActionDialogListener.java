/*
 * Handles a click in one of several dialogs, choosing its behaviour by the integer kind given at
 * construction. Each kind expects its own activity subclass and payload type, and a mismatch fails
 * with a ClassCastException. Kind 0 hands a UserInvitation to a background task on a new thread.
 * Kind 1 acts on the picked entry of a room image menu: it takes a camera photo after a permission
 * check, opens a gallery picker, or enqueues a background upload request. Kind 2 starts a task for
 * an Invitation on its own thread, and any other kind restores the user's first name and dismisses
 * the dialog.
 */
package app.invitation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import api.ApiRequest;
import app.background.TaskRunnable;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Room;
import app.data.User;
import app.data.UserInvitation;
import account.LocationNavigator;
import app.location.RoomCustomizationPresenter;
import app.location.LocationResponseHandler;
import app.location.UploadRequest;
import app.tasks.BackgroundTask;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the switch branch below; the values 0, 1 and 2 have their own branches and every
     * other value falls to the default.
     */
    public final int kind;
    public final ZalnovelActivity activity;
    /**
     * Its type depends on kind: UserInvitation for 0, CharSequence[] of menu labels for 1,
     * Invitation for 2, and User otherwise.
     */
    public final Object payload;

    public ActionDialogListener(ZalnovelActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * which is the index of the clicked item and is read only by kind 1, to look up the label in
     * the payload array.
     */
    public final void onClick(DialogInterface dialog, int which) {
        Object payload = this.payload;
        ZalnovelActivity zalnovelActivity = this.activity;

        switch(this.kind) {
            case 0:
                InvitationGroupAddPackActivity addPackActivity = (InvitationGroupAddPackActivity) zalnovelActivity;
                UserInvitation userInvitation = (UserInvitation)payload;
                InvitationGroupPresenter presenter = addPackActivity.presenter;
                // The task runs on a new thread started here, so the click returns at once.
                new Thread(new BackgroundTask(16, presenter, userInvitation)).start();
                break;
            case 1:
                RoomSettingsActivity roomSettingsActivity = (RoomSettingsActivity) zalnovelActivity;
                CharSequence[] charSequences = (CharSequence[])payload;
                // Compares the clicked label with localized strings, so the payload must hold
                // exactly these resource texts; a label matching none of the three does nothing.
                if (charSequences[which].equals(roomSettingsActivity.getString(R.string.take_photo))) {
                    // The presenter's activity is held as Object and cast to Context or Activity
                    // wherever it is used.
                    Object view = roomSettingsActivity.presenter.activity;
                    if (ContextCompat.checkSelfPermission((Context) view, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        Activity viewActivity = (Activity) view;
                        // The permission is requested whether or not a rationale should be shown
                        if (ActivityCompat.shouldShowRequestPermissionRationale(viewActivity, "android.permission.CAMERA")) {
                            // Request code 1, which the activity receives in its permission result
                            // callback.
                            ActivityCompat.requestPermissions(viewActivity, new String[]{"android.permission.CAMERA"}, 1);
                        } else {
                            ActivityCompat.requestPermissions(viewActivity, new String[]{"android.permission.CAMERA"}, 1);
                        }
                    } else {
                        // Request code 1 marks camera capture and 2 marks the gallery chooser, so
                        // the activity's result handler can tell them apart.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        ((Activity) view).startActivityForResult(intent, 1);
                    }
                } else if (charSequences[which].equals(roomSettingsActivity.getString(R.string.choose_gallery))) {
                    RoomCustomizationPresenter roomPresenter = roomSettingsActivity.presenter;
                    // ACTION_PICK limited to image MIME types, wrapped in a chooser titled with
                    // the select_picture string.
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    Object view = roomPresenter.activity;
                    ((Activity) view).startActivityForResult(Intent.createChooser(intent,
                            ((Context) view).getString(R.string.select_picture)), 2);
                } else if (charSequences[which].equals(roomSettingsActivity.getString(R.string.remove_avatar))) {
                    RoomCustomizationPresenter roomPresenter = roomSettingsActivity.presenter;
                    Context context = (Context) roomPresenter.activity;
                    Room room = roomPresenter.room;
                    // The room uid is the last path segment, so a room with uid "r1" gives
                    // ".../room/customization/upload/background/r1".
                    String url = context.getString(R.string.api_url) + "/api/1.0/room/customization/upload/background/"
                            + room.uid;
                    // The response handler gets the presenter's bitmap loader, the room and the
                    // code 3; the request itself carries an ApiRequest tagged
                    // ROOM_CUSTOMIZATION_UPLOAD_BACKGROUND.
                    UploadRequest request = new UploadRequest(url, new LocationResponseHandler(roomPresenter.bitmapLoader, room, context, 3),
                            new ApiRequest(context, "ROOM_CUSTOMIZATION_UPLOAD_BACKGROUND"), context);
                    // Only enqueued; the outcome arrives later through the LocationResponseHandler
                    // and never in this method.
                    ZalnovelAPP.instance.enqueue(request);
                }
                break;
            case 2:
                NewUserLandingActivity landingActivity = (NewUserLandingActivity) zalnovelActivity;
                Invitation invitation = (Invitation)payload;
                LocationNavigator landingPresenter = landingActivity.presenter;
                // Accepts the invitation on its own thread so the dialog callback never blocks
                // the UI thread.
                new Thread(new TaskRunnable(10, landingPresenter, invitation)).start();
                break;
            default:
                // Reached for every kind other than 0, 1 and 2.
                UserAccountEditActivity editActivity = (UserAccountEditActivity) zalnovelActivity;
                // The name cannot be empty: the user's stored name is put back.
                User user = (User) payload;
                editActivity.firstNameEdit.setText(user.name);
                // The dialog is dismissed explicitly only in this branch.
                dialog.dismiss();
        }
    }
}
