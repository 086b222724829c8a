/*
 * Handles a dialog button click, and one class serves three screens by picking its behaviour from
 * the action code given at construction. Code 0 opens the address geocoder from the location
 * settings screen. Code 1 clears the protect menu's list and then starts a device task on a new
 * thread. Every other code passes the click to the configuration wizard's exit handler. The
 * activity passed in must be the type its action expects, or the cast throws ClassCastException.
 */
package app.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.utils.AddressGeocoderActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.callbacks.DeviceRoutineTask;
import app.protect.LocationTaskHolder;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final FragmentActivity activity;

    public ActivityDialogClickListener(FragmentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FragmentActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // The presenter's callback is cast to both an activity and a Context, and it
                // starts the geocoder for a result with request code 6.
                ActivityHost host = ((LocationSettingsActivity) activity).presenter.callback;
                ((ZalnovelActivity) host).startActivityForResult(new Intent((Context) host, AddressGeocoderActivity.class), 6);
                return;
            case 1:
                LocationTaskHolder holder = ((ProtectMenuActivity) activity).presenter;
                holder.items.clear();
                new Thread(new DeviceRoutineTask(2, holder, true)).start();
                return;
            default:
                MobileConfigureWizard.onExitClicked((MobileConfigureWizard) activity, dialogInterface, i);
                return;
        }
    }
}
