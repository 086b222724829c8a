/*
 * Stores a numeric type, a target and an argument when built, and on each click switches on the
 * type to run one fixed action. Cases 0 and 1 undo one step of the level raise done by
 * ActivityClickListener, keeping the per-level counts in line. Other cases open invitation
 * screens, forward a menu item, or start device and reservation work on new threads. Types 3 and 4
 * and all values above 12 go to the default branch.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.SubinvitationsListActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.reservations.ReservationsListActivity;
import com.sylemex.zalnovel.user.checks.BatteryOptimizationMiuiCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelBluetoothEnabledCheck;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.stripe.android.view.AddPaymentMethodListAdapter;
import com.stripe.android.view.PaymentMethodsAdapter;

import java.util.Collections;

import app.background.TaskRunnable2;
import app.background.TaskRunnable;

import app.data.Reservation;

import app.callbacks.AccessLevelAdapter;
import app.callbacks.VideoListAdapter;

import app.devices.NfcDeviceAdapter;
import app.devices.DeviceController;

import app.invitations.LocationInvitationAdapter;

import app.reservations.tasks.ReservationsAdapter;
import app.reservations.tasks.ReservationsListSetup;

//Implementación de click listener, guarda valores para uso en método onClick
public final class LocationClickListener implements View.OnClickListener{
    /**
     * Receiver of the action; its class is fixed by type, and a mismatch throws ClassCastException
     * at the cast in onClick.
     */
    public final Object target;
    public final Object arg;
    public final int type;

    public LocationClickListener(int type, Object target, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View v) {
        switch(type){
            case 0:
                ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter aL = ((ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter)target);
                ZalnovelAttendanceSystemConfigActivity.ConfigItem ci = ((ZalnovelAttendanceSystemConfigActivity.ConfigItem)arg);
                // Levels here run from 1 and are indexed at level minus one, so the guard keeps
                // the lowest level at 1. Example: level 3 takes one from deviceCounts[2], adds one
                // to deviceCounts[1] and becomes 2.
                if(ci.level-2 >= 0){
                    aL.deviceCounts[ci.level-1]--;
                    aL.deviceCounts[ci.level-2]++;
                    ci.level--;
                    Collections.sort(aL.items);
                    aL.notifyDataSetChanged();
                }
                break;

            case 1:
                AccessLevelAdapter aL1 = ((AccessLevelAdapter)target);
                AccessLevelAdapter.Item ci1 = ((AccessLevelAdapter.Item)arg);
                // Levels here count from 0, so level 0 is the bottom and a click there does
                // nothing; otherwise the level's count moves to the one below.
                if(ci1.level > 0){
                    aL1.deviceCounts[ci1.level]--;;
                    aL1.deviceCounts[ci1.level-1]++;
                    ci1.level--;
                    // Re-sorting by the items' own order before the redraw lets the list reflect
                    // the new level.
                    Collections.sort(aL1.items);
                    aL1.notifyDataSetChanged();
                }
                break;

            case 2:
                VideoListAdapter.FooterViewHolder fH = ((VideoListAdapter.FooterViewHolder)arg);
                // The footer asks for the empty entries too; the list is drawn again with them.
                ((VideoListAdapter)target).showEmpty = true;
                ((VideoListAdapter)target).notifyDataSetChanged();
                break;

            case 5:
                NfcDeviceAdapter adapter = (NfcDeviceAdapter) target;
                Device device = (Device) arg;

                DeviceController devivie = ((NFCDeviceUpdateActivity)adapter.activity).deviceController;
                // The device update runs on a new thread as task 8 on the NFC screen's device
                // controller.
                new Thread(new TaskRunnable2(8, devivie, device)).start();
                break;

            case 6:
                LocationInvitationAdapter adapter2 = (LocationInvitationAdapter) target;
                ViewGroup parent = (ViewGroup) arg;
                try {
                    // The invitation creation screen opens with the adapter's invitation and the
                    // transfer flag set, using the context of the parent view passed as argument.
                    Intent intent2 = new Intent(parent.getContext(), InvitationCreationActivity.class);
                    intent2.putExtra("invitation", adapter2.invitation);
                    intent2.putExtra("transfer", true);
                    parent.getContext().startActivity(intent2);
                } catch (Exception e) {
                }
                break;

            case 7:
                LocationMainActivity activity = (LocationMainActivity)target;
                MenuItem item = (MenuItem)arg;
                // The menu item is handed to the activity's own options handler, as if it had been
                // picked from the options menu.
                activity.onOptionsItemSelected(item);
                break;

            case 8:
                Context context = (LocationMainActivity)target;
                Location location = (Location)arg;

                Intent intent;
                LocationPermissions permissions = LocationPermissions.from(location.userSettings.getPermissionTypeOrGuest());
                // Invitations are enabled unless the location allows none (no limit set means unlimited).
                Integer invitationsAllowed = location.invitationSettings.invitationsAllowed;
                // There are three outcomes: managers of a location that allows invitations get the
                // invitation list in mode 1, otherwise a superguest gets its sub-invitations, and
                // anyone else goes straight to creating an invitation. Example: a manager whose
                // location allows 0 invitations falls through to the next checks.
                if(permissions.canManageInvitations && (invitationsAllowed == null || invitationsAllowed > 0)){
                    intent = new Intent(context, InvitationListActivity.class);
                    intent.putExtra("mode", 1);
                }else if(location.userSettings.isSuperguest()){
                    // A guest whose invitation allows sub-invitations sees the ones it made.
                    intent = new Intent(context, SubinvitationsListActivity.class);
                }else {
                    intent = new Intent(context.getApplicationContext(), InvitationCreationActivity.class);
                }
                context.startActivity(intent);
                break;

            case 9:
                ReservationsAdapter adpater = (ReservationsAdapter) target;
                Reservation reservation = (Reservation) arg;
                ReservationsListSetup reserv = ((ReservationsListActivity)adpater.activity).presenter;
                // The reservation task, number 8, runs on a new thread with the list screen's
                // presenter.
                new Thread(new TaskRunnable(8, reserv, reservation)).start();
                break;

            case 10:
                // Cases 10 to 12 pass the tapped view, together with the argument, to a static
                // handler of the target's class.
                BatteryOptimizationMiuiCheck.dispatchClick((BatteryOptimizationMiuiCheck)target, (Activity)arg, v);
                break;

            case 11:
                ZalnovelBluetoothEnabledCheck.onSettingsClicked((ZalnovelBluetoothEnabledCheck)target, (Activity)arg, v);
                break;

            case 12:
                AddPaymentMethodListAdapter.a((AddPaymentMethodListAdapter)target, (RecyclerView.ViewHolder)arg, v);
                break;

            default:
                // Every unlisted type expects a payment methods adapter as target and a view
                // holder as argument.
                PaymentMethodsAdapter.e((PaymentMethodsAdapter)target, (RecyclerView.ViewHolder)arg, v);
                break;
        }
    }
}
