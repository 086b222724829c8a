/*
 * Stores a numeric type and one target when built, and on each click switches on the type to run
 * one fixed action on that target. Some actions change state held by the target's activity or
 * adapter, such as device access settings, button type, the sync flag or the invitation duration.
 * Others start another screen for a result under a request code, or start work on a new thread
 * through task objects, showing a progress dialog first where the code does so. Results of screens
 * started here come back through the target activity, not through this listener. Cases 4 to 6 are
 * not listed, so they go to the default branch with every other unlisted value.
 */
package app.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import api.ResultHandler;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.legacy.ZalnovelOptionsSelectionActivity;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.zalnovel.triggers.UserSelectionActivity;
import com.sylemex.zalnovel.user.MobileDeviceDataActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.checks.ZalnovelBluetoothScanPermissionCheck;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.material.snackbar.Snackbar;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.stripe3ds2.views.ChallengeFragment;
import com.stripe.android.view.PaymentMethodsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.background.TaskRunnable2;
import app.background.UiTask;

import app.callbacks.VideoListAdapter;
import app.callbacks.ConnectProgressListener;
import app.callbacks.ButtonTypeAdapter;
import app.callbacks.ButtonTypeConfigState;
import app.callbacks.AccessLevelAdapter;
import app.callbacks.DeviceTypeAdapter;
import app.callbacks.DeviceAccessHolder;

import device.ui.ConnectingDialogFragment;
import device.ui.SeekBarDialogFragment;

import app.invitations.ScheduleDateSetListener;
import app.invitations.ScheduleAdapter;

import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;

import app.location.LocationSession;

import app.protect.LocationTaskHolder;
import app.protect.ProtectMenuHolder;

import app.devices.GarageDoorTestAdapter;

import app.tasks3.InvitationsLoadTask;


//Implementación de dialog click listener, guarda valores para uso en método onClick
public final class DialogClickListener implements View.OnClickListener{
    /**
     * Receiver of the action; its class is fixed by type, and a mismatch throws ClassCastException
     * at the cast in onClick.
     */
    public final Object target;
    public final int type;

    public DialogClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch(type){
            case 0: //Botón de guardar items configurados
                ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter aL = ((ZalnovelAttendanceSystemConfigActivity.AccessLevelAdapter)target);

                //Revisar todos los items
                for (ZalnovelAttendanceSystemConfigActivity.ConfigItem zalnovelAccessItem : aL.items){
                    // Only items of view type 2 carry a device to save; other items are skipped.
                    if(zalnovelAccessItem.viewType == 2){
                        Device dC = (Device)zalnovelAccessItem.device;
                        // Level 1 makes the device an entry point and level 2 an exit point, both
                        // with control access disabled; any other level re-enables control access
                        // and keeps the current access type.
                        if(zalnovelAccessItem.level == 1) {
                            dC.accessType = Device.AccessType.ENTRY;
                            dC.disableControlAccess = true;
                        }else if(zalnovelAccessItem.level == 2) {
                            dC.accessType = Device.AccessType.EXIT;
                            dC.disableControlAccess = true;
                        }else{
                            dC.disableControlAccess = false;
                        }
                        // Each device sends its own update naming the two changed fields, so a
                        // screen with several devices sends several requests.
                        dC.apiUpdate(v.getContext().getApplicationContext(), "access_type" , "disable_control_access");
                    }
                }
                break;

            case 1: //Botón para seleccionar el tipo de botón en el dispositivo
                ButtonTypeAdapter bT = (ButtonTypeAdapter) target;
                Device.ButtonType buttonType = bT.device.buttonType;
                DeviceButtonTypeConfigActivity activity = bT.activity;
                // The new loading dialog is stored on the activity before the request so that the
                // callbacks below can dismiss it.
                activity.connectingDialog = new ConnectingDialogFragment();
                activity.connectingDialog.prepare();
                activity.connectingDialog.show(activity.getSupportFragmentManager(), "Loading");

                ButtonTypeConfigState configState = activity.configState;
                //Establecer el nuevo button type
                configState.device.buttonType = buttonType;
                // The new button type is sent as a device update; the screen closes when it is
                // saved.
                configState.device.apiUpdate(activity.getApplicationContext(), new ResultHandler() {
                    @Override
                    public void onSuccess(Object result) {
                        activity.connectingDialog.dismiss();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // On error or exception the dialog closes and a toast shows, but the
                        // screen stays open for another try.
                        activity.connectingDialog.dismiss();
                        Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Object error) {
                        activity.connectingDialog.dismiss();
                        Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                }, "button_type");
                break;

            case 2: //Cambio en niveles de acceso de dispositivos
                AccessLevelAdapter accessLevelAdapter = (AccessLevelAdapter) target;
                // Devices are grouped by level before the save, and the grouped list is handed to
                // a background task so the click returns at once.
                List<Object> items = accessLevelAdapter.groupDevicesByLevel(); //Agrupar dispositivos según nivel dado

                DeviceAccessHolder holder = accessLevelAdapter.activity.accessLevelLoader;
                new Thread(new UiTask(1, holder, items)).start();
                break;

            case 3:
                VideoListAdapter videoListAdapter = (VideoListAdapter) target;
                // The current item's content is hidden and its placeholder is shown in its place.
                videoListAdapter.currentHolder.contentView.setVisibility(View.INVISIBLE);
                videoListAdapter.currentHolder.placeholderView.setVisibility(View.VISIBLE);
                break;

            case 7:
                DeviceTypeAdapter deviceTypeAdapter = (DeviceTypeAdapter) target;
                // Nothing happens unless the adapter shows its arrow; the context must be an
                // Activity, as the cast below requires, and the room choice returns under request
                // code 601.
                if (deviceTypeAdapter.showArrow) {
                    Context context = deviceTypeAdapter.context;
                    Intent intent = new Intent(context, DeviceRoomSelectionActivity.class);
                    ((Activity)context).startActivityForResult(intent, 601);
                }
                break;

            case 8:
                AlertDialog handler = (AlertDialog) target;
                handler.dismiss();
                break;

            case 9:
                DeviceSettingsActivity activity2 = (DeviceSettingsActivity) target;
                // XOR with true flips the flag, so each click turns a pending sync on or off.
                activity2.presenter.pendingSync ^= true;
                break;

            case 10:
                ZalnovelBeaconConfigActivity activity3 = (ZalnovelBeaconConfigActivity)target ;
                // The slider starts at the beacon's current transmit power with a maximum of 0xFF,
                // that is 255; its progress goes to a listener bound to the activity.
                SeekBarDialogFragment askForPointSlot = new SeekBarDialogFragment(activity3.device.txpower, 0xFF, activity3.getString(R.string.configuring_txpower));
                askForPointSlot.listener = new ConnectProgressListener(activity3);
                askForPointSlot.show(activity3.getSupportFragmentManager(), "SeekBarDialog");
                break;

            case 11:
                GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) target;
                // The uid of the current location is looked up on each click and passed to
                // background task 7.
                String locationUid = Location.getCurrentLocationUID(adapter.context);
                TaskRunnable2 runnable = new TaskRunnable2(7, adapter, locationUid);
                new Thread(runnable).start();

                break;

            case 12:
                ScheduleAdapter scheduleAdapter = (ScheduleAdapter) target;
                String startDate = scheduleAdapter.startDate;
                InvitationScheduleActivity activity4 = (InvitationScheduleActivity) scheduleAdapter.activity;
                Calendar c;
                // The calendar uses the location's time zone while saved dates are parsed as UTC,
                // so the picker opens on the local day of the saved start. Example: a start late
                // in the UTC evening can show as the next day in a zone ahead of UTC.
                c = Calendar.getInstance();
                TimeZone timeZone = TimeZone.getTimeZone(Location.getTimezoneLocation(activity4));
                c.setTimeZone(timeZone);
                SimpleDateFormat savingFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                savingFmt.setTimeZone(TimeZone.getTimeZone("utc"));
                // With no start date, or one that fails to parse, the calendar stays at the
                // current time.
                if(startDate != null){
                    try {
                        c.setTime(savingFmt.parse(startDate));
                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                    }
                }
                new DatePickerDialog(activity4, new ScheduleDateSetListener(activity4, timeZone, savingFmt), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case 13:
                InvitationGroupCreationAdapter adapter2 = (InvitationGroupCreationAdapter) target;
                int type2 = adapter2.mode;
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity)adapter2.activity).presenter;
                // Mode 2 steps the duration down by 30 days while day / 30 is above 1, that is
                // from 60 days up; mode 5 steps down by one day to a minimum of 1; any other mode
                // leaves the duration as it is but still refreshes the header. Example: 90 goes to
                // 60, 60 goes to 30, and at 30 the click returns without touching the header.
                if(type2 == 2){
                    if(presenter.group.invitationDuration.day/30 > 1){
                        presenter.group.invitationDuration.day = presenter.group.invitationDuration.day-30;
                    }else{
                        return;
                    }
                }else if(type2 == 5){
                    if(presenter.group.invitationDuration.day > 1){
                        presenter.group.invitationDuration.day--;
                    }else{
                        return;
                    }
                }
                ((InvitationGroupCreationActivity) presenter.view).updateHeader(presenter.group.invitationDuration);
                break;

            case 14: //Menú de opciones de zonas horarias
                LocationSettingsActivity activity5 = (LocationSettingsActivity)target;
                // Every time zone ID the runtime knows becomes an option; -1 marks none as
                // selected, and the choice returns under request code 2.
                List<String> timeZones = Arrays.asList(TimeZone.getAvailableIDs());
                ArrayList<String> options = new ArrayList<>(timeZones);

                Intent intent = new Intent(activity5, ZalnovelOptionsSelectionActivity.class);
                intent.putExtra("options", options);
                intent.putExtra("selected", -1);
                activity5.startActivityForResult(intent, 2);
                break;

            case 15:
                PaymentMethodManageActivity activity6 = (PaymentMethodManageActivity)target;
                String title = activity6.getString(R.string.mod_payments_method_adding_message);
                // The progress dialog is shown before the card details are read and sent off on a
                // new thread, through task 11 on the activity's presenter.
                activity6.progressDialog = new ConnectingDialogFragment(title);
                activity6.progressDialog.prepare();
                activity6.progressDialog.show(activity6.getSupportFragmentManager(), "Loading");

                PaymentMethodCreateParams paymentMethodCreateParams = activity6.cardInputWidget.getPaymentMethodCreateParams();
                LocationSession locationSession = activity6.presenter;
                TaskRunnable2 runnable2 = new TaskRunnable2(11, locationSession, paymentMethodCreateParams);
                new Thread(runnable2).start();
                break;

            case 16:
                ProtectMenuHolder menuHolder = (ProtectMenuHolder) target;
                LocationTaskHolder presenter2 = ((ProtectMenuActivity) menuHolder.activity).presenter;
                // Invitations are loaded on a new thread through task 19 on the protect menu's
                // presenter.
                new Thread(new InvitationsLoadTask(19, presenter2)).start();
                break;

            case 17:
                SubscriptionInfoActivity activity7 = (SubscriptionInfoActivity) target;
                // The device of the subscription is picked from the location's devices; the
                // choice comes back under request 1 as "selected_device".
                activity7.startActivityForResult(new Intent(activity7, LocationDeviceListActivity.class), 1);
                break;

            case 18:
                TriggerEventLocalizationActivity activity8 = (TriggerEventLocalizationActivity)target;
                Context context2 = activity8.getApplicationContext();
                Intent intent2 = new Intent(context2, UserSelectionActivity.class);
                // The user list opens with the localization event flag set, and its choice returns
                // under request code 0.
                intent2.putExtra("extra_localization_event", true);
                activity8.startActivityForResult(intent2, 0);
                break;

            case 19:
                Context context3 = (UserAccountEditActivity)target;
                context3.startActivity(new Intent(context3, MobileDeviceDataActivity.class));
                break;

            case 20:
                ZalnovelBluetoothScanPermissionCheck.onAllowClicked((Activity)target, v);
                break;

            case 21:
                ((Snackbar)target).dismiss();
                break;

            case 22:
                ChallengeFragment.i((ChallengeFragment)target, v);
                break;

            default:
                // Every type not listed above, including 4 to 6, expects a payment methods adapter
                // as target.
                PaymentMethodsAdapter.b((PaymentMethodsAdapter)target, v);
                break;
        }
    }
}
