/*
 * Routes one shared click handler to many screens. The constructor fixes an action id and a target
 * object, and onClick switches on that id, casts the target to the type that case expects and acts
 * on it. Cases start activities with extras, run presenter or adapter work on new background
 * threads, build dialogs, start Google sign-in and update a weekday selection. Any id outside 1 to
 * 10 falls into the weekday case, so a wrong id or a target of the wrong type fails with a
 * ClassCastException at click time, not when the listener is created.
 */
package app.callbacks;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.location.ZalnovelConsumptionStatisticsActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.user.AccountCreateActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.zalnovel.utils.ui.WeekdayChooserView;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import app.background.TaskRunnable2;
import app.data.LocationBillingData;
import app.devices.DeviceAdapter;
import app.invitations.SchedulePresenter;
import app.invitations.ScheduleDaySelectedListener;
import app.location.LocationSession;
import app.protect.LocationTaskHolder;
import app.protect.ProtectMenuHolder;
import app.reservations.tasks.ReservationConfigController;
import app.tasks.BackgroundTask;
import app.triggers.TriggerListAdapter;
import database.CalendarUtils;
import signin.SignInClient;
import signinhelper.SignInIntentHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; whoever creates the listener must pair it with a target of
     * the matching type.
     */
    public final int actionId;
    /**
     * Cast in onClick to the type the chosen case expects; nothing checks the type beforehand.
     */
    public final Object target;

    public ActionClickListener2(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 1: {
                DeviceListAdapter deviceListAdapter = (DeviceListAdapter) this.target;
                deviceListAdapter.getClass();
                // The statistic row's advanced row opens the device's advanced consumption
                // statistics, which pick the device by its "uid" extra.
                Intent intent = new Intent(view.getContext(), ZalnovelConsumptionStatisticsActivity.class);
                intent.putExtra("uid", deviceListAdapter.device.uid);
                view.getContext().startActivity(intent);
                return;
            }
            case 2: {
                DeviceAdapter deviceAdapter = (DeviceAdapter) this.target;
                // The current location uid is read here on the click thread and passed in, so
                // TaskRunnable2 action 6 runs with it on its own thread.
                String currentLocationUid = Location.getCurrentLocationUID(deviceAdapter.context);
                new Thread(new TaskRunnable2(6, deviceAdapter, currentLocationUid)).start();
                return;
            }
            case 3: {
                LocationMainActivity locationMainActivity = (LocationMainActivity) this.target;
                int defaultFlags = LocationMainActivity.DEFAULT_FLAGS;
                locationMainActivity.getClass();
                Context context = locationMainActivity.getApplicationContext();
                // The scanner offers manual entry and accepts only codes of at least six ASCII
                // letters or digits, e.g. "AB12CD" passes while "AB-12" (too short, has a dash)
                // does not.
                Intent intent = new Intent(context, QRScanView.class);
                intent.putExtra("requestCode", 4);
                intent.putExtra("show_manual_input", true);
                intent.putExtra("code_regex", "^[A-Za-z0-9]{6,}$");

                // The request code LocationMainActivity.onActivityResult receives is 3; the
                // "requestCode" extra of 4 is a separate value read by the scanner.
                locationMainActivity.startActivityForResult(intent, 3);
                return;
            }
            case 4: {
                PaymentMethodManageActivity paymentMethodManageActivity = (PaymentMethodManageActivity) this.target;
                int defaultCode = PaymentMethodManageActivity.DEFAULT_CODE;
                // Copies every billing form field into a fresh LocationBillingData before any
                // validation.
                LocationBillingData callbackHolder = new LocationBillingData();
                callbackHolder.name = paymentMethodManageActivity.nameEdit.getText().toString();
                callbackHolder.taxNumber = paymentMethodManageActivity.cifEdit.getText().toString();
                callbackHolder.streetAddress = paymentMethodManageActivity.addressEdit.getText().toString();
                callbackHolder.postalCode = paymentMethodManageActivity.postalCodeEdit.getText().toString();
                callbackHolder.city = paymentMethodManageActivity.cityEdit.getText().toString();
                callbackHolder.state = paymentMethodManageActivity.stateEdit.getText().toString();
                callbackHolder.phoneNumber = paymentMethodManageActivity.phoneNumberEdit.getText().toString();
                callbackHolder.country = paymentMethodManageActivity.countryText.getText().toString();

                LocationSession locationSession = paymentMethodManageActivity.presenter;
                locationSession.getClass();
                // All text fields but the phone number must be non-empty; the phone is only
                // checked for null, so an empty phone passes. Valid data goes to BackgroundTask
                // action 19 on a new thread, and nothing is sent otherwise.
                if (!callbackHolder.name.isEmpty() && !callbackHolder.taxNumber.isEmpty() && !callbackHolder.streetAddress.isEmpty() && !callbackHolder.postalCode.isEmpty() && !callbackHolder.city.isEmpty() && !callbackHolder.state.isEmpty() && !callbackHolder.country.isEmpty() && callbackHolder.phoneNumber != null) {
                    new Thread(new BackgroundTask(19, locationSession, callbackHolder)).start();
                    return;
                }
                // The presenter's context is cast back to the activity for the error toast, so the
                // LocationSession must have been built with a PaymentMethodManageActivity.
                Context context2 = (PaymentMethodManageActivity) locationSession.context;
                Toast.makeText(context2, context2.getString(R.string.error_101_incorrect_parameters), Toast.LENGTH_SHORT).show();
                return;
            }
            case 5: {
                // The target is a holder whose activity must be a ProtectMenuActivity; its
                // presenter is passed to DeviceRoutineTask action 2 with true on a new thread.
                LocationTaskHolder locationTaskHolder =
                        ((ProtectMenuActivity)
                                ((ProtectMenuHolder) this.target).activity).presenter;
                locationTaskHolder.getClass();
                new Thread(new DeviceRoutineTask(2, locationTaskHolder, true)).start();
                return;
            }
            case 6: {
                ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) this.target;
                ReservationConfigController controller = activity.presenter;
                Calendar storedCalendar = controller.settings.getCalendar((Context) controller.activity);
                // A calendar stored in the controller's settings wins; with none stored the picker
                // opens at the current time from CalendarUtils.
                Calendar calendar = storedCalendar == null ? CalendarUtils.now(activity.getApplicationContext()) : storedCalendar;

                View pickerView = activity.createTimePickerView(calendar);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(pickerView);
                // OK passes the activity and the picker view to OptionClickListener with action 5;
                // Cancel goes to DialogClickListener3 with action 5.
                builder.setPositiveButton(R.string.ok, new OptionClickListener(activity, pickerView, 5));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener3(5));
                builder.show();
                return;
            }
            case 7: {
                TriggerListAdapter triggerListAdapter = (TriggerListAdapter) this.target;
                triggerListAdapter.getClass();
                // The adapter's context is cast to Activity to start trigger creation for a result
                // with request code 0, so an adapter built with a non-activity context fails here.
                Intent intent = new Intent(triggerListAdapter.context, TriggerCreationActivity.class);
                ((Activity) triggerListAdapter.context).startActivityForResult(intent, 0);
                return;
            }
            case 8: {
                AccountCreateActivity accountCreateActivity = (AccountCreateActivity) this.target;
                // Leaving account creation only finishes this activity, returning to whatever
                // started it.
                accountCreateActivity.finish();
                return;
            }
            case 9: {
                UserLoginActivity userLoginActivity = (UserLoginActivity) this.target;
                // Sign-in does not start until the terms box is checked; the toast is the only
                // feedback.
                if (!userLoginActivity.termsCheckBox.isChecked()) {
                    Toast.makeText(userLoginActivity, R.string.global_error_login_checkout_terms, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copy the default sign-in options and add the app's server client id
                GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
                new HashSet<Scope>();
                new HashMap<>();
                java.util.Objects.requireNonNull(defaultOptions);
                // Every setting of the default options is copied so the new options differ only in
                // the added scopes and the server client id.
                HashSet<Scope> scopes = new HashSet<>(defaultOptions.scopes);
                boolean defaultFlag = defaultOptions.serverAuthCodeRequested;
                boolean defaultExtraFlag = defaultOptions.forceCodeForRefreshToken;
                Account defaultAccount = defaultOptions.account;
                String defaultText = defaultOptions.hostedDomain;
                HashMap optionMap = GoogleSignInOptions.extensionsMap(defaultOptions.extensions);
                String defaultExtraText = defaultOptions.logSessionId;
                String clientId = userLoginActivity.getString(R.string.google_oath_client_id);
                // The client id resource must be non-empty and may not differ from a server client
                // id already in the defaults; either failure throws out of onClick.
                if (clientId == null || clientId.isEmpty()) {
                    throw new IllegalArgumentException("Given String is empty or null");
                }
                String existingClientId = defaultOptions.serverClientId;
                if (!(existingClientId == null || existingClientId.equals(clientId))) {
                    throw new IllegalArgumentException("two different server client ids provided");
                }
                scopes.add(GoogleSignInOptions.emailScope);
                // When gamesScope is present, gamesLiteScope is dropped so the two are not requested
                // together.
                if (scopes.contains(GoogleSignInOptions.gamesScope)) {
                    Scope scope = GoogleSignInOptions.gamesLiteScope;
                    if (scopes.contains(scope)) {
                        scopes.remove(scope);
                    }
                }
                // openIdScope is added when there is no account or any scope is set; after adding
                // emailScope the set is never empty, so openIdScope is always added.
                if (defaultAccount == null || !scopes.isEmpty()) {
                    scopes.add(GoogleSignInOptions.openIdScope);
                }
                // Version 3 options carrying the merged scope list, the copied defaults and the
                // app's client id; the true sits in the slot that requests an ID token.
                GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), defaultAccount, true,
                        defaultFlag, defaultExtraFlag, clientId, defaultText, optionMap, defaultExtraText);
                SignInClient signInClient = new SignInClient(userLoginActivity, options);
                int mode = signInClient.implementationMode();
                int modeIndex = mode - 1;
                // Modes run 1 to 4 (none, -, fallback, Play services); 0 would be no mode at all.
                if (mode == 0) {
                    throw new IllegalStateException("no sign-in implementation mode");
                }
                com.google.android.gms.common.api.Api.ApiOptions clientOptions = signInClient.options;
                Context clientContext = signInClient.context;
                Intent signInIntent;
                // For example mode 3 gives modeIndex 2 and the APPAUTH_SIGN_IN fallback intent,
                // mode 4 gives 3 and the helper's intent unchanged, and modes 1 and 2 get the
                // NO_IMPL action.
                if (modeIndex != 2) {
                    if (modeIndex != 3) {
                        GoogleSignInOptions signInOptions = (GoogleSignInOptions) clientOptions;
                        SignInIntentHelper.logger.debug("getNoImplementationSignInIntent()", new Object[0]);
                        signInIntent = SignInIntentHelper.createSignInIntent(clientContext, signInOptions);
                        signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                    } else {
                        signInIntent = SignInIntentHelper.createSignInIntent(clientContext, (GoogleSignInOptions) clientOptions);
                    }
                } else {
                    GoogleSignInOptions signInOptions = (GoogleSignInOptions) clientOptions;
                    SignInIntentHelper.logger.debug("getFallbackSignInIntent()", new Object[0]);
                    signInIntent = SignInIntentHelper.createSignInIntent(clientContext, signInOptions);
                    signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                }
                // The sign-in result comes back to UserLoginActivity.onActivityResult with request
                // code 1000.
                userLoginActivity.startActivityForResult(signInIntent, 1000);
                return;
            }
            case 10: {
                // Acts only when a play listener is set; that listener must be a
                // VideoViewCallback, which is told to leave full screen.
                VideoView2.PlayClickListener callback = ((VideoView2) this.target).playClickListener;
                if (callback != null) {
                    VideoViewCallback videoViewCallback = (VideoViewCallback) callback;
                    videoViewCallback.setFullScreen(false);
                }
                return;
            }
            default: {
                WeekdayChooserView weekdayChooserView = (WeekdayChooserView) this.target;
                weekdayChooserView.getClass();
                // The clicked view's tag holds the weekday index as a string; a missing or
                // non-numeric tag throws NumberFormatException here.
                int day = Integer.parseInt((String) view.getTag());
                String dayName = null;
                // Linear search for the constant whose index equals the tag, e.g. tag "3" selects
                // the constant with index 3; with no match dayName stays null and valueOf then
                // throws.
                for (Invitation.TimeSlot.Weekday weekday : Invitation.TimeSlot.Weekday.values()) {
                    if (weekday.index == day) {
                        dayName = weekday.name();
                        break;
                    }
                }
                Invitation.TimeSlot.Weekday selectedDay = Invitation.TimeSlot.Weekday.valueOf(dayName);
                weekdayChooserView.setCurrentDay(selectedDay);
                WeekdayChooserView.OnDaySelectedListener daySelectedListener = weekdayChooserView.onDaySelectedListener;
                // With a listener attached, the schedule presenter's day is replaced and the view
                // refreshed at once; the listener must be a ScheduleDaySelectedListener whose
                // outer activity is an InvitationScheduleActivity.
                if (daySelectedListener != null) {
                    ScheduleDaySelectedListener scheduleDaySelectedListener = (ScheduleDaySelectedListener) daySelectedListener;
                    InvitationScheduleActivity scheduleActivity = (InvitationScheduleActivity) scheduleDaySelectedListener.outer.activity;
                    SchedulePresenter schedulePresenter = scheduleActivity.presenter;
                    schedulePresenter.day = selectedDay;
                    schedulePresenter.refreshView();
                }
                return;
            }
        }
    }
}
