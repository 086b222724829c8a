/*
 * One dialog-button listener whose action code decides what the click does and what type the
 * target must be. Action 0 opens a confirmation dialog for a time update; 1 hides the soft
 * keyboard; 2 finishes the activity with RESULT_OK; 3 resets a location's coordinates, sends the
 * update request and starts a delete task; 4 opens the dialer; 5 shows a toast; 6 starts a
 * reservation task; any other code delegates to the mobile configuration wizard.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.location.LocationDeleteTask;
import app.location.LocationResponseHandler;
import app.location.LocationSaveRequest;
import app.location.LocationUpdater;
import app.reservations.tasks.ReservationConfigController;
import app.tasks2.RunnableTask;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.GoogleMap;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    /**
     * The target is cast per action, so a target of the wrong type throws ClassCastException in
     * onClick.
     */
    public DialogActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                DeviceSettingsActivity activity = (DeviceSettingsActivity) ((DeviceSettingsAdapter) this.target).host;
                activity.getClass();
                // OK leads to DeviceSettingsDialogListener2 action 2; Cancel uses
                // AppUtils.looperExecutor as its listener.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.update_time)).setMessage(activity.getString(R.string.are_you_sure_want_update_time)).setPositiveButton(android.R.string.ok, new DeviceSettingsDialogListener2(activity,2)).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.cancel, AppUtils.looperExecutor).setIcon(android.R.drawable.ic_dialog_alert).show();
                break;
            case 1:
                ZalnovelSuperuserSettingsActivity activity2 = (ZalnovelSuperuserSettingsActivity) this.target;
                int value = ZalnovelSuperuserSettingsActivity.UNSET_VALUE;
                InputMethodManager imm = (InputMethodManager) activity2.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity2.getCurrentFocus();
                // With nothing focused, a new unattached View is used; its window token is null.
                if (view == null) {
                    view = new View(activity2);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case 2:
                Activity activity3 = (InvitationGroupAddPackActivity) this.target;
                int x = InvitationGroupAddPackActivity.x;
                // RESULT_OK is set before finish so the caller receives it.
                activity3.setResult(Activity.RESULT_OK);
                activity3.finish();
                break;
            case 3:
                LocationSettingsActivity activity4 = (LocationSettingsActivity) this.target;
                int visible = LocationSettingsActivity.VISIBLE;
                activity4.getClass();
                try {
                    // Any exception from dismiss is swallowed so the reset still runs.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                GoogleMap map = activity4.map;
                if (map != null) {
                    try {
                        ((IGoogleMapDelegate) map.delegate).clear();
                    } catch (RemoteException e2) {
                        throw new RuntimeRemoteException(e2);
                    }
                }
                LocationUpdater beautyPresenter = activity4.presenter;
                Location location = beautyPresenter.location;
                // Latitude and longitude share the same -180 Double; accuracy and both protect
                // flags are reset too.
                Double valueOf = Double.valueOf(-180d);
                location.lat = valueOf;
                location.lng = valueOf;
                beautyPresenter.location.accuracy = 0.0;
                Location location2 = beautyPresenter.location;
                location2.protectOnExit = false;
                location2.protectOnEnter = false;
                Context context = (Context) beautyPresenter.callback;
                // The URL is the api_url string plus the update path; the response handler gets
                // action 2.
                LocationSaveRequest request = new LocationSaveRequest(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url,
                        new StringBuilder(), "/api/1.0/location/update"), new LocationResponseHandler(beautyPresenter.helper, location2, context, 2),
                        new android.support.v4.media.SilentErrorListener(), context, location2);
                ZalnovelAPP.instance.enqueue(request);
                ((LocationSettingsActivity) beautyPresenter.callback).refreshLocationViews(beautyPresenter.location);
                // Runs on its own thread, alongside the queued request.
                new Thread(new LocationDeleteTask(activity4.presenter, 0)).start();
                break;
            case 4:
                MainSettingsActivity activity5 = (MainSettingsActivity) this.target;
                ((ZalnovelActivity) activity5.presenter.activity).startActivity(new Intent("android.intent.action.DIAL", Uri.parse(((Context) activity5.presenter.activity).getString(R.string.global_phone_number_sat_url).replace(" ",""))));
                dialog.dismiss();
                break;
            case 5:
                ProtectMenuActivity activity6 = (ProtectMenuActivity) this.target;
                // The request that sent the promotion e-mail was an R8-merged lambda whose body is
                // lost, and no API path for it survives in the tree (JOBS.md names only
                // promotions/featured_banner and promotions/user/permissions); only the
                // confirmation toast remains.
                Toast.makeText(activity6.getApplicationContext(), R.string.promotion_email_sent_successfully, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                ReservationConfigController reservationConfigController = ((ReservationConfigCreationActivity)this.target).presenter;
                reservationConfigController.getClass();
                // RunnableTask code 21 runs on a new thread with the controller.
                new Thread(new RunnableTask(21, reservationConfigController)).start();
                break;
            default:
               // Passes the dialog and button index through unchanged.
               MobileConfigureWizard.onNotAskClicked((MobileConfigureWizard) this.target, dialog, which);
                break;
        }
    }
}
