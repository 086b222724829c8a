/*
 * Stores a numeric type, a target and an argument when built, and on each click switches on the
 * type to run one fixed action, casting target and argument to the classes that case expects.
 * Cases 0 and 1 move an item's access level up one step and keep the per-level device counts in
 * line. Other cases offer to pin a home-screen widget, step down a repetition count, widen a
 * location's geofence radius and recentre the map, open a choice dialog, or hand a picked location
 * back to the calling screen.
 */
package app.listeners;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.ZalnovelHelpActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.checks.BatteryOptimizationEmuiCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.zalnovel.widget.WidgetAddedReceiver;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

import com.google.android.gms.maps.CameraUpdateFactory;

import app.data.UserInvitation;

import app.callbacks.AccessLevelAdapter;
import app.callbacks.DialogClickListener9;
import app.callbacks.DismissDialogListener;

import app.invitations.InvitationGroupAdapter;
import app.invitations.ChoiceDialogClickListener;

import app.invitation.ui.InvitationGroupCreationAdapter;

import subscriptions.SubscriptionLocationAdapter;

//Implementación de click listener, guarda valores para uso en método onClick
public final class ActivityClickListener implements View.OnClickListener{
    /**
     * Receiver of the action; its class is fixed by type, and a mismatch throws ClassCastException
     * at the cast inside onClick.
     */
    public final Object target;
    public final Object arg;
    public final int type;

    public ActivityClickListener(int type, Object target, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View v) {
        switch(type){
            case 0 :
                ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter aL = ((ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter)target);
                ZalnovelAttendanceSystemConfigActivity.ConfigItem ci = ((ZalnovelAttendanceSystemConfigActivity.ConfigItem)arg);
                // Levels here run from 1 to 3 while deviceCounts is indexed from 0, hence the
                // minus one; the guard stops at level 3. Example: level 2 takes one from
                // deviceCounts[1], adds one to deviceCounts[2] and becomes 3.
                if(ci.level-1 < 2){
                    aL.deviceCounts[ci.level-1]--;
                    aL.deviceCounts[ci.level-1+1]++;
                    ci.level++;
                    // The items are re-sorted by their own natural order after the change, then
                    // the whole list is redrawn.
                    Collections.sort(aL.items);
                    aL.notifyDataSetChanged();
                }
                break;

            case 1:
                AccessLevelAdapter aL1 = ((AccessLevelAdapter)target);
                AccessLevelAdapter.Item ci1 = ((AccessLevelAdapter.Item)arg);
                // Levels here count from 0 and are used directly as indexes; level 2 is the top,
                // so a click there does nothing.
                if(ci1.level < 2){
                    aL1.deviceCounts[ci1.level]--;
                    aL1.deviceCounts[ci1.level+1]++;
                    ci1.level++;
                    Collections.sort(aL1.items);
                    aL1.notifyDataSetChanged();
                }
                break;

            case 2:
                DeviceInfoActivity instance = (DeviceInfoActivity)target;
                Device device = (Device)arg;
                AppWidgetManager mgr = instance.getSystemService(AppWidgetManager.class);
                ComponentName largeWidget = new ComponentName(instance, DeviceWidgetLargeProvider.class);
                // The pin request is tried only on API 26 or later, only when the launcher
                // supports pinning, and only when the device check does not report true;
                // otherwise, or if the request is refused, the help page below opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mgr.isRequestPinAppWidgetSupported() && !ZalnovelCheck.isMiui(instance.getApplicationContext())) {
                    // Android 8.0+: ask the launcher to pin the widget
                    Intent callbackIntent = new Intent(instance, WidgetAddedReceiver.class);
                    // The device uid travels with the callback so the receiver can tie the new
                    // widget to this device.
                    callbackIntent.putExtra("device_uid", device.uid);
                    // Mutable: the launcher fills in EXTRA_APPWIDGET_ID of the pinned widget,
                    // which an immutable callback would drop.
                    PendingIntent successCallback = PendingIntent.getBroadcast(instance, 0, callbackIntent,
                            PendingIntent.FLAG_MUTABLE);
                    boolean success = mgr.requestPinAppWidget(largeWidget, null, successCallback);
                    // A true result means the launcher took the request, so the help page is
                    // skipped.
                    if (success)
                        return;
                }
                Intent i = new Intent(instance, ZalnovelHelpActivity.class);
                i.putExtra("url","file:///android_asset/widget_config.html");
                i.putExtra("title", instance.getString(R.string.global_widget_configuration));
                instance.startActivity(i);
                break;

            case 3:
                ZalnovelDeviceScriptActivity a2 = ((ZalnovelDeviceScriptActivity)target);
                TextView textView = ((TextView)arg);

                // Each click lowers the count by 1000 and shows the new value; no lower bound is
                // applied here.
                a2.repetitions = a2.repetitions-1000;
                textView.setText(Integer.toString(a2.repetitions));
                break;

            case 4:
                InvitationGroupAdapter adapter = (InvitationGroupAdapter)target;
                UserInvitation invitation = (UserInvitation)arg;
                ((InvitationListActivity) adapter.host.presenter).presenter.openCreateGroup(invitation);
                break;

            case 5:
                InvitationGroupCreationAdapter adapter2 = (InvitationGroupCreationAdapter) target;
                Invitation item = (Invitation)arg;

                //Menú opciones
                AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                // The positive button's label follows the enabled flag, offering disable when
                // enabled and enable when not; delete and cancel have their own listeners.
                dialog.setPositiveButton(item.enabled ? v.getContext().getString(R.string.invitation_group_info_edit_invitation_disable) : v.getContext().getString(R.string.invitation_group_info_edit_invitation_enable), new DialogClickListener9(1, adapter2,item));
                dialog.setNegativeButton(v.getContext().getString(R.string.global_delete), new ChoiceDialogClickListener(1, adapter2,item));
                dialog.setNeutralButton(v.getContext().getString(android.R.string.cancel), new DismissDialogListener(5));

                AlertDialog d = dialog.create();
                d.show();
                break;

            case 6:
                LocationSettingsActivity activity = (LocationSettingsActivity)target;
                Location location = (Location)arg;

                // Each click widens the radius by 10 m with a floor of 200 m; a result over 750 m
                // is dropped and nothing changes. Example: 740 gives 750 and is kept, while 750
                // gives 760 and the click returns.
                double a = Math.max(200, location.getAccuracy()+10);
                if(a > 750)
                    return;
                location.accuracy = a;
                activity.locationAccuracyText.setText((int)a+"m");
                activity.marker.setRadius(a);

                // The zoom is 16 minus log2((200 + accuracy) / 500), truncated. Example: with an
                // accuracy of 300, 500/500 is 1, log2 is 0 and the zoom is 16; with 750 it is 16
                // minus about 0.93, giving 15.
                int bounds = (int) (16-Math.log((200+location.getAccuracy())/500)/ Math.log(2));
                CameraPosition cameraPosition = new CameraPosition(new LatLng(location.lat,location.lng), bounds, 0, 0);
                activity.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // After the map moves, the geofence is set again and the presenter is told the new
                // accuracy.
                activity.addLocationGeofence(location);

                activity.presenter.updateAccuracy(location.getAccuracy());
                break;

            case 7:
                SubscriptionLocationAdapter adap = (SubscriptionLocationAdapter) target;
                SubscriptionLocationAdapter.LocationItem item2 = (SubscriptionLocationAdapter.LocationItem)arg;
                Intent data = new Intent();
                data.putExtra("loc_name", item2.name);
                data.putExtra("loc_uid", item2.uid);

                // The picked location's name and uid go back to the caller with RESULT_OK, then
                // the picker closes.
                adap.activity.setResult(Activity.RESULT_OK, data);
                adap.activity.finish();
                break;

            case 8:
                UserAccountEditActivity.logoutAll((UserAccountEditActivity)target, (AlertDialog)arg);
                break;

            default:
                // Every type other than 0 to 8 expects a battery check as target and an Activity
                // as argument.
                BatteryOptimizationEmuiCheck.dispatchClick((BatteryOptimizationEmuiCheck) target, (Activity)arg, v);
        }
    }
}
