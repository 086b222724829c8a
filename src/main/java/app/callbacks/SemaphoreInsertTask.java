/*
 * Serves as one click listener for many screens: the constructor stores a case number and a
 * target. onClick casts the target to the type that case expects and runs that screen's action.
 * Most cases open an activity or a dialog, start a background task on a new thread, or change
 * views of the target. Case 2 sets up a date picker bounded by the adapter's dates, and case 3
 * debounces beacon frequency changes. Cases 19 to 21 and the default hand the click to the payment
 * library's own handlers.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.InvitationRoomSelectionActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerDevicesActivity;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.stripe.android.paymentsheet.BasePaymentMethodsListFragment;
import com.stripe.android.paymentsheet.PaymentOptionsActivity;
import com.stripe.android.paymentsheet.PaymentSheetActivity;
import com.stripe.android.view.PaymentMethodsAdapter;

import account.LoginAnimationEndListener;
import app.clockin.TaskRunnable;
import app.data.UserInvitation;
import app.devices.DeviceAdapter;
import app.devices.GarageDoorTestAdapter;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.location.DeviceStateMap;
import app.location.RenameClickListener;
import app.protect.LocationTaskHolder;
import app.protect.ProtectMenuHolder;
import app.tasks.BackgroundTask;
import compat.DeviceIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class SemaphoreInsertTask implements View.OnClickListener {
    /**
     * Cast in onClick to the type the chosen case expects; a target that does not match which
     * fails with ClassCastException on the click, not at construction.
     */
    public final Object target;
    /**
     * Selects the case in onClick: 0 to 21 each have their own branch, and any other value goes to
     * the payment methods adapter.
     */
    public final int which;

    public SemaphoreInsertTask(int i, Object obj) {
        this.which = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id;
        Device.DeviceType[] deviceTypeArr;
        switch (this.which) {
            case 0:
                ((VideoListAdapter) this.target).getClass();
                throw null;
            case 1:
                // Opens the location device list limited to the presenter device's own type,
                // passed as a one-element array, expecting a result with request code 603.
                DeviceTypeAdapter deviceLinkHolder = (DeviceTypeAdapter) this.target;
                DeviceSetupPresenter deviceSetupPresenter = ((DeviceLinkActivity) deviceLinkHolder.host).presenter;
                deviceSetupPresenter.getClass();
                ActivityContext activityContext = deviceSetupPresenter.activity;
                Context context = (Context) activityContext;
                Intent intent = new Intent(context, LocationDeviceListActivity.class);
                Device.DeviceType deviceType = deviceSetupPresenter.device.type;
                deviceTypeArr = new Device.DeviceType[]{deviceType};
                intent.putExtra("device_types", deviceTypeArr);
                ((ZalnovelActivity) activityContext).startActivityForResult(intent, 603);
                return;
            case 2:
                LogAdapter videoLogAdapter = (LogAdapter) this.target;
                videoLogAdapter.getClass();
                // Starts from now; a null or unparsable toDate keeps the picker on the current
                // date.
                Calendar calendar = Calendar.getInstance();
                // Minute precision with seconds fixed at 00, in the default time zone. It parses
                // both of the adapter's dates and is handed to the listener for the picked one.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                String str = videoLogAdapter.toDate;
                if (str != null) {
                    try {
                        Date parse = simpleDateFormat.parse(str);
                        if (parse != null) {
                            calendar.setTime(parse);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // calendar.get(1), get(2) and get(5) are Calendar.YEAR, MONTH (zero-based, as
                // DatePickerDialog takes it) and DAY_OF_MONTH. DatePickerListener case 0 receives
                // the chosen date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(videoLogAdapter.context, new DatePickerListener(videoLogAdapter, simpleDateFormat, 0), calendar.get(1), calendar.get(2), calendar.get(5));
                // The end date cannot be later than the moment the picker opens.
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                // The end date cannot precede fromDate; without fromDate the minimum is 0, the
                // epoch, while an unparsable fromDate leaves the picker's own minimum.
                String str2 = videoLogAdapter.fromDate;
                if (str2 != null) {
                    try {
                        Date parse2 = simpleDateFormat.parse(str2);
                        if (parse2 != null) {
                            datePickerDialog.getDatePicker().setMinDate(parse2.getTime());
                        }
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    datePickerDialog.getDatePicker().setMinDate(0L);
                }
                datePickerDialog.show();
                return;
            case 3:
                ZalnovelBeaconConfigActivity zalnovelBeaconConfigActivity = (ZalnovelBeaconConfigActivity) this.target;
                // Each step moves defaultFrequency by 50 after clearing the frequency group's
                // checked option. Any other button id only clears the group and shows the current
                // value again.
                zalnovelBeaconConfigActivity.frequencyGroup.clearCheck();
                int id2 = view.getId();
                if (id2 == R.id.btnDecreaseFrequency) {
                    zalnovelBeaconConfigActivity.defaultFrequency -= 50;
                } else if (id2 == R.id.btnIncreaseFrequency) {
                    zalnovelBeaconConfigActivity.defaultFrequency += 50;
                }
                zalnovelBeaconConfigActivity.frequencyValue.setText(String.valueOf(zalnovelBeaconConfigActivity.defaultFrequency));
                // The pending update is removed from the handler it was posted on, then reposted
                // with a 2000 ms delay on a fresh main-looper handler. Each click therefore
                // postpones the update. Example: three quick + clicks from 500 show 550, 600 and
                // 650, and one update runs 2 s after the last.
                Handler handler = zalnovelBeaconConfigActivity.handler;
                TaskRunnable taskRunnable = zalnovelBeaconConfigActivity.updateRunnable;
                if (handler != null) {
                    handler.removeCallbacks(taskRunnable);
                }
                zalnovelBeaconConfigActivity.handler = new Handler(Looper.getMainLooper());
                zalnovelBeaconConfigActivity.handler.postDelayed(taskRunnable, 2000L);
                return;
            case 4:
                DeviceAdapter deviceAdapter = (DeviceAdapter) this.target;
                // BackgroundTask 11 runs on a new thread with the adapter and the current location
                // uid.
                String currentLocationUID = Location.getCurrentLocationUID(deviceAdapter.context);
                new Thread(new BackgroundTask(11, deviceAdapter, currentLocationUID)).start();
                return;
            case 5:
                GarageDoorTestAdapter deviceAdapter2 = (GarageDoorTestAdapter) this.target;
                BeaconManager.getInstance(deviceAdapter2.context).stopScanning();
                return;
            case 6:
                ZalnovelSuperuserSettingsActivity zalnovelSuperuserSettingsActivity = (ZalnovelSuperuserSettingsActivity) this.target;
                // 0 is View.VISIBLE, so visible content is hidden and hidden content shown, then
                // refreshViews redraws the screen.
                if (zalnovelSuperuserSettingsActivity.deviceContent.getVisibility() == 0) {
                    zalnovelSuperuserSettingsActivity.deviceContent.setVisibility(View.GONE);
                } else {
                    zalnovelSuperuserSettingsActivity.deviceContent.setVisibility(View.VISIBLE);
                }
                zalnovelSuperuserSettingsActivity.refreshViews();
                return;
            case 7:
                android.content.DialogInterface alertDialogHandle = (android.content.DialogInterface) this.target;
                id = TransferLocationActivity.DEFAULT_VALUE;
                alertDialogHandle.dismiss();
                return;
            case 8:
                InvitationGroupCreationAdapter invitationGroupAdapter2 = (InvitationGroupCreationAdapter) this.target;
                // Opens room selection for the group's location, expecting request code 1.
                // selected_rooms is added only when the invitation has a rooms array, copied into
                // an ArrayList.
                GroupCreationPresenter groupCreationPresenter = ((InvitationGroupCreationActivity) invitationGroupAdapter2.activity).presenter;
                groupCreationPresenter.getClass();
                ComponentActivity zalnovelActivity = (ZalnovelActivity) groupCreationPresenter.view;
                Intent intent2 = new Intent(zalnovelActivity, InvitationRoomSelectionActivity.class);
                intent2.putExtra("location_uid", groupCreationPresenter.group.invitationParams.locUid);
                UserInvitation userInvitation = groupCreationPresenter.group;
                if (userInvitation != null) {
                    Invitation invitation = userInvitation.invitationParams;
                    if (invitation != null && invitation.rooms != null) {
                        intent2.putExtra("selected_rooms", new ArrayList(Arrays.asList(groupCreationPresenter.group.invitationParams.rooms)));
                    }
                }
                zalnovelActivity.startActivityForResult(intent2, 1);
                return;
            case 9:
                DeviceStateMap deviceStateMap = (DeviceStateMap) this.target;
                ((LocationKitDevicesActivity) deviceStateMap.activity).openScanDevice(null);
                return;
            case 10:
                LocationMainActivity locationMainActivity = (LocationMainActivity) this.target;
                // Closes the drawer first, then builds the add-location dialog from its layout.
                // The accept button's RenameClickListener gets the input field and the dialog, so
                // it can read the name and close the dialog.
                locationMainActivity.drawerLayout.closeDrawers();
                AlertDialog.Builder builder = new AlertDialog.Builder(locationMainActivity);
                View inflate = locationMainActivity.getLayoutInflater().inflate(R.layout.dialog_add_location, (ViewGroup) null);
                builder.setView(inflate);
                AlertDialog dialog = builder.create();
                EditText editText = (EditText) inflate.findViewById(R.id.etInput);
                TextView textView = (TextView) inflate.findViewById(R.id.tvHint);
                editText.setHint(locationMainActivity.getString(R.string.location_name_hint));
                textView.setText(locationMainActivity.getString(R.string.explain_location_name));
                inflate.findViewById(R.id.btnAccept).setOnClickListener(new RenameClickListener(locationMainActivity, editText, dialog));
                // Any exception from show() is swallowed, so a dialog that fails to show ends the
                // click quietly.
                try {
                    dialog.show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 11:
                ((LocationSettingsActivity) this.target).onInvitationCancelClick(view);
                return;
            case 12:
                PaymentMethodManageActivity paymentMethodManageActivity = (PaymentMethodManageActivity) this.target;
                id = PaymentMethodManageActivity.DEFAULT_INDEX;
                paymentMethodManageActivity.getClass();
                // Country list dialog whose items come from a string array resource;
                // DialogClickDispatcher case 8 receives the choice with the payment screen.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(paymentMethodManageActivity);
                builder2.setTitle(R.string.select);
                DialogClickDispatcher dialogClickDispatcher = new DialogClickDispatcher(8, paymentMethodManageActivity);
                builder2.setItems(paymentMethodManageActivity.getResources().getTextArray(R.array.mod_billing_array_countries), dialogClickDispatcher);
                builder2.show();
                return;
            case 13:
                ProtectMenuHolder protectMenuHolder = (ProtectMenuHolder) this.target;
                LocationTaskHolder locationTaskHolder = ((ProtectMenuActivity) protectMenuHolder.activity).presenter;
                locationTaskHolder.getClass();
                // DeviceRoutineTask case 2 runs on a new thread with the presenter and false.
                Thread thread = new Thread(new DeviceRoutineTask(2, locationTaskHolder, false));
                thread.start();
                return;
            case 14:
                ProtectConfigActivity protectConfigActivity = (ProtectConfigActivity) this.target;
                id = ProtectConfigActivity.NONE;
                protectConfigActivity.getClass();
                Intent intent3 = new Intent(protectConfigActivity, ProtectDevicesActivity.class);
                // Opens the protect device list with type 0, with no result expected.
                intent3.putExtra("type", 0);
                protectConfigActivity.startActivity(intent3);
                return;
            case 15:
                ReservationConfigCreationActivity reservationConfigCreationActivity = (ReservationConfigCreationActivity) this.target;
                id = ReservationConfigCreationActivity.DEFAULT_VALUE;
                reservationConfigCreationActivity.getClass();
                // Asks before deleting the room configuration: yes goes to DialogClickDispatcher
                // case 9, cancel to DialogDismissListener case 7.
                AlertDialog.Builder builder3 = new AlertDialog.Builder(reservationConfigCreationActivity);
                builder3.setMessage(R.string.reservations_room_config_delete_dialog);
                builder3.setPositiveButton(R.string.yes, new DialogClickDispatcher(9, reservationConfigCreationActivity));
                builder3.setNegativeButton(R.string.cancel, new DialogDismissListener(7));
                builder3.show();
                return;
            case 16:
                TriggerEventLocalizationActivity triggerEventLocalizationActivity = (TriggerEventLocalizationActivity) this.target;
                id = TriggerEventLocalizationActivity.NO_RESULT;
                triggerEventLocalizationActivity.getClass();
                // Forwards the launch intent's event only when it is a Trigger.DeviceEvent.
                // requestCode 20 travels as an extra, while the activity result itself uses
                // request code 1.
                Intent intent4 = new Intent(triggerEventLocalizationActivity.getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
                if (triggerEventLocalizationActivity.getIntent().hasExtra("event")) {
                    Trigger.Event event = (Trigger.Event) triggerEventLocalizationActivity.getIntent().getParcelableExtra("event");
                    if (event instanceof Trigger.DeviceEvent) {
                        intent4.putExtra("event", event);
                    }
                }
                intent4.putExtra("requestCode", 20);
                triggerEventLocalizationActivity.startActivityForResult(intent4, 1);
                return;
            case 17:
                UserLoginActivity userLoginActivity = (UserLoginActivity) this.target;
                id = UserLoginActivity.DEFAULT_STATE;
                userLoginActivity.getClass();
                // Fades out the access menu and login methods layout over 1000 ms with no delay;
                // LoginAnimationEndListener runs when the animation ends.
                UserLoginActivity.fadeOut(userLoginActivity.accessMenu, userLoginActivity.loginMethodsLayout, 1000L, 0L, new LoginAnimationEndListener(userLoginActivity));
                return;
            case 18:
                VideoView2 videoView2 = (VideoView2) this.target;
                // Clicks do nothing until a mic listener is set. Each click flips recording and
                // swaps the icon before the permission check, so a click that has to request
                // permission still leaves the new state shown.
                if (videoView2.micClickListener != null) {
                    videoView2.recording = !videoView2.recording;
                    Context context2 = videoView2.getContext();
                    boolean recording = videoView2.recording;
                    int resId = recording ? R.drawable.icon_microphone_on : R.drawable.icon_microphone_off;
                    Object lock = DeviceIcons.lock;
                    Drawable drawable = DeviceIcons.IconLoader.getDrawable(context2, resId);
                    videoView2.micIcon.setBackground(drawable);
                    VideoView2.MicClickListener micClickListener = videoView2.micClickListener;
                    // The mic listener is used as a ResponseHandler whose callback is the
                    // DeviceInfoActivity, whose presenter owns the stream.
                    ResponseHandler responseHandler = (ResponseHandler) micClickListener;
                    DeviceInfoPresenter devicePresenter2 = ((DeviceInfoActivity) (DeviceInfoHost) responseHandler.callback).presenter;
                    // A result other than 0, PERMISSION_GRANTED, requests RECORD_AUDIO with
                    // request code 1 and leaves the stream as it is. Otherwise the new recording
                    // state starts or stops the stream.
                    if (DeviceIcons.checkPermission(devicePresenter2.activity, "android.permission.RECORD_AUDIO") != 0) {
                        DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) devicePresenter2.host;
                        deviceInfoActivity.getClass();
                        androidx.core.app.ActivityCompat.requestPermissions(deviceInfoActivity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
                        return;
                    } else if (recording) {
                        devicePresenter2.stream.startRecording();
                        return;
                    } else {
                        devicePresenter2.stream.stopRecording();
                        return;
                    }
                }
                return;
            case 19:
                BasePaymentMethodsListFragment.e((BasePaymentMethodsListFragment) this.target, view);
                return;
            case 20:
                PaymentOptionsActivity.o((PaymentOptionsActivity) this.target, view);
                return;
            case 21:
                PaymentSheetActivity.p((PaymentSheetActivity) this.target, view);
                return;
            default:
                PaymentMethodsAdapter.a((PaymentMethodsAdapter) this.target, view);
                return;
        }
    }
}
