/*
 * Runs one of many small jobs chosen by the integer type code. Each case casts target to the class
 * that job expects, so a type paired with the wrong target throws a ClassCastException when run.
 * Several jobs call managers (timesheets, payment methods, subscriptions, invitations, location
 * alerts) and post their outcome as a new Runnable through a Handler on the main Looper; the rest
 * touch views, dialogs and toasts directly. Case 0 works with WeekRange and WeekUpdateRunnable: it
 * fetches the week's timesheets, totals the minutes and hands them to WeekRange.updateView on the
 * main thread. Any type code without its own case shows a toast on target, which must then be a
 * Context.
 */
package app.clockin;

import account.AccountTask;
import account.ContextHolder;
import account.InvitationHelper;
import account.LoginHost;
import account.SessionHolder;

import util.ActionType;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import app.callbacks.BrainConfigListener;
import app.callbacks.DeviceSetupPresenter;
import app.callbacks.DialogClickListener10;
import app.callbacks.EasyLockConfigRef;
import app.callbacks.SettingsTask;
import app.data.DayTimesheet;
import app.data.ReferenceWrapper;
import app.invitations.InvitationListPresenter;
import app.invitations.ShareHost;
import app.tasks3.InvitationsLoadTask;
import app.location.CheckLogEntry;
import app.location.LocationKitActivityRef;
import app.location.LocationSession;
import app.location.Marker;
import app.location.SatelliteHelper;
import app.location.SatelliteInfoDialog;
import app.protect.LocationTaskHolder;
import app.protect.ProtectMenuHolder;
import app.protect.ProtectMenuHost;
import app.reservations.tasks.CalendarCallbackHost;
import app.reservations.tasks.ReservationLocationState;
import app.tasks2.RunnableTask;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigListActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.user.VoiceAssistantConfigurationActivity;
import com.sylemex.zalnovel.user.checks.MobileConfigureWizard;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;
import com.sylemex.zalnovel.widget.DeviceWidgetConfiguration;
import com.sylemex.sentiolibrary.managers.ClockinManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PaymentsManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import device.ui.ConnectingDialogFragment;

import compat.DeviceIcons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;

import subscriptions.ActivatedFinishTask;
import subscriptions.ActivationErrorToastTask;
import subscriptions.AlreadyActiveToastTask;
import subscriptions.AlreadyInUseToastTask;
import subscriptions.InUseOrUpdateErrorToastTask;
import subscriptions.InvalidCodeToastTask;
import subscriptions.SubscriptionActions;
import subscription.SubscriptionInfoView;
import subscriptions.SubscriptionInfoState;
import subscriptions.UpdateErrorToastTask;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); codes 0 to 27 have their own branches, and any other value
     * takes the default toast.
     */
    public final int type;
    /**
     * Receiver of the chosen job, cast to a different class in each case; a mismatched runtime
     * class throws ClassCastException inside run().
     */
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                WeekRange weekRange = (WeekRange) this.target;
                weekRange.getClass();
                // Both bounds are formatted in UTC with second precision, matching the UTC
                // calendars WeekRange builds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                ClockinListener clockinView = weekRange.context;
                // Timesheets are requested only for the currently selected location.
                String currentLocationUID = Location.getCurrentLocationUID((Context) clockinView);
                String startText = simpleDateFormat.format(weekRange.startDate.getTime());
                String endText = simpleDateFormat.format(weekRange.endDate.getTime());
                try {
                    ArrayList<DayTimesheet> fetchTimesheets = ClockinManager.getInstance((Context) clockinView).fetchTimesheets(currentLocationUID, startText, endText);
                    Iterator<DayTimesheet> it = fetchTimesheets.iterator();
                    // Totals cover every returned day. For example, two days of 480/30 and 450/45
                    // minutes give work 930 and break 75.
                    int workMinutes = 0;
                    int breakMinutes = 0;
                    while (it.hasNext()) {
                        DayTimesheet next = it.next();
                        workMinutes += next.workMinutes;
                        breakMinutes += next.breakMinutes;
                    }
                    // The list and totals go to the main Looper, where WeekUpdateRunnable calls
                    // updateView, which touches views.
                    new Handler(Looper.getMainLooper()).post(new WeekUpdateRunnable(weekRange, fetchTimesheets, workMinutes, breakMinutes));
                    return;
                } catch (ClockinManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // A failed fetch posts StatusPostTask with code 0 instead, so no totals are
                    // handed to updateView.
                    new Handler(Looper.getMainLooper()).post(new StatusPostTask(0, weekRange));
                    return;
                }
            case 1:
                BrainConnectionConfigActivity brainConnectionConfigActivity = (BrainConnectionConfigActivity) ((BrainConfigListener) this.target);
                ConnectingDialogFragment connectingDialogFragment = brainConnectionConfigActivity.busyIndicator;
                // The message changes only while the busy indicator exists; with no indicator
                // nothing happens.
                if (connectingDialogFragment != null) {
                    connectingDialogFragment.updateMessage(brainConnectionConfigActivity.getString(R.string.global_device_setting_network_waiting));
                    return;
                }
                return;
            case 2:
                DeviceButtonTypeConfigActivity deviceButtonTypeConfigActivity = (DeviceButtonTypeConfigActivity) this.target;
                ConnectingDialogFragment loadingIndicator = deviceButtonTypeConfigActivity.connectingDialog;
                // Only a dialog still on screen is dismissed; the failure toast shows either way.
                if (loadingIndicator != null && loadingIndicator.isDialogShowing()) {
                    deviceButtonTypeConfigActivity.connectingDialog.dismiss();
                }
                Toast.makeText(deviceButtonTypeConfigActivity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                return;
            case 3:
                DeviceConfigAccessLevelActivity deviceConfigAccessLevelActivity = (DeviceConfigAccessLevelActivity) this.target;
                deviceConfigAccessLevelActivity.getClass();
                Toast.makeText(deviceConfigAccessLevelActivity, R.string.levels_updated_correctly, Toast.LENGTH_SHORT).show();
                deviceConfigAccessLevelActivity.finish();
                return;
            case 4:
                DeviceSetupPresenter.deleteDevice((DeviceSetupPresenter) this.target);
                return;
            case 5:
                ((EasyLockConfigActivity) ((EasyLockConfigRef) this.target)).showUpdated();
                return;
            case 6:
                ZalnovelBeaconConfigActivity zalnovelBeaconConfigActivity = (ZalnovelBeaconConfigActivity) this.target;
                int noRequest = ZalnovelBeaconConfigActivity.NO_REQUEST;
                // Shows an indeterminate dialog with an empty title and the connecting text.
                ProgressDialog dialog = ProgressDialog.show(zalnovelBeaconConfigActivity, "", zalnovelBeaconConfigActivity.getString(R.string.connecting), true);
                // A no-argument Handler binds to the calling thread's Looper, so this case must
                // run on a thread that has one. Dismissal after 20000 ms (20 s) is scheduled
                // unconditionally.
                new Handler().postDelayed(dialog::dismiss, 20000L);
                return;
            case 7:
                ZalnovelDeviceOTA.refreshUi((ZalnovelDeviceOTA) this.target);
                return;
            case 8:
                ((ConnectingDialogFragment) this.target).dismiss();
                return;
            case 9:
                ZalnovelDeviceScriptActivity zalnovelDeviceScriptActivity = (ZalnovelDeviceScriptActivity) this.target;
                int defaultState = ZalnovelDeviceScriptActivity.DEFAULT_STATE;
                // Restores the execute button's idle background and label, and the flag below
                // marks no script as running.
                Button button = (Button) zalnovelDeviceScriptActivity.findViewById(R.id.btnExecute);
                Context applicationContext = zalnovelDeviceScriptActivity.getApplicationContext();
                Object lock = DeviceIcons.lock;
                button.setBackground(DeviceIcons.IconLoader.load(applicationContext, R.drawable.button_custom));
                button.setText("EJECUTAR");
                zalnovelDeviceScriptActivity.scriptRunning = false;
                return;
            case 10:
                InvitationListPresenter invitationListPresenter = (InvitationListPresenter) this.target;
                invitationListPresenter.getClass();
                new ArrayList();
                // Shows the invitation list through the presenter.
                invitationListPresenter.showInvitations();
                return;
            case 11:
                ((TransferLocationActivity) ((ShareHost) this.target)).showEmptyState();
                return;
            case 12:
                LocationKitDevicesActivity locationKitDevicesActivity = (LocationKitDevicesActivity) ((LocationKitActivityRef) this.target);
                locationKitDevicesActivity.getClass();
                Toast.makeText(locationKitDevicesActivity, R.string.executed, Toast.LENGTH_SHORT).show();
                return;
            case 13:
                SatelliteInfoDialog satelliteInfoDialog = (SatelliteInfoDialog) this.target;
                SatelliteHelper satelliteHelper = satelliteInfoDialog.helper;
                Context context = (Context) satelliteInfoDialog.activity;
                satelliteHelper.getClass();
                ArrayList alerts = new ArrayList();
                ArrayList uniqueChecks = new ArrayList();
                // Each initial check with errors is wrapped in a CheckLogEntry and kept once.
                // contains() relies on CheckLogEntry.equals, so equal entries collapse into one.
                Iterator<ZalnovelCheck> checks = ZalnovelCheckManager.getInitialChecksWithErrors(context).iterator();
                while (checks.hasNext()) {
                    CheckLogEntry checkLogEntry = new CheckLogEntry(checks.next());
                    if (!uniqueChecks.contains(checkLogEntry)) {
                        uniqueChecks.add(checkLogEntry);
                    }
                }
                // Check entries come first, then the location alerts for the current permission
                // type; the alerts are not deduplicated.
                alerts.addAll(uniqueChecks);
                alerts.addAll(LocationManager.getInstance(context).getAlerts(LocationPermissions.fromType(Location.getPermissionTypeLocation(context))));
                // For example, three failing checks of which two are equal, plus one location
                // alert, give a size of 3.
                int size = alerts.size();
                // Only a non-zero count is posted to the main Looper, as SettingsTask with code 6;
                // with no alerts nothing is posted.
                if (size > 0) {
                    new Handler(Looper.getMainLooper()).post(new SettingsTask(size, 6, satelliteInfoDialog));
                    return;
                }
                return;
            case 14:
                LocationSession locationSession = (LocationSession) this.target;
                ArrayList<ReferenceWrapper> paymentItems = locationSession.items;
                Marker marker = locationSession.context;
                // Only the first wrapper is deleted, using its label; a null or empty list skips
                // the delete.
                if (paymentItems != null && !paymentItems.isEmpty()) {
                    ReferenceWrapper referenceWrapper = locationSession.items.get(0);
                    try {
                        locationSession.cache.deletePaymentMethod((Context) marker, referenceWrapper.label);
                    } catch (PaymentsManager.UnknownErrorException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new StatusPostTask(15, marker));
                    } catch (PaymentsManager.PaymentMethodNotExistException e) {
                        e.printStackTrace();
                    }
                    // The list is cleared after a success and after either caught exception.
                    locationSession.items.clear();
                }
                // RunnableTask 18 is posted on every path that gets here, including when nothing
                // was deleted.
                new Handler(Looper.getMainLooper()).post(new RunnableTask(18, marker));
                return;
            case 15:
                PaymentMethodManageActivity paymentMethodManageActivity = (PaymentMethodManageActivity) ((Marker) this.target);
                ConnectingDialogFragment progressDialog = paymentMethodManageActivity.progressDialog;
                // Only a dialog still on screen is dismissed before the confirmation toast.
                if (progressDialog != null && progressDialog.isDialogShowing()) {
                    paymentMethodManageActivity.progressDialog.dismiss();
                }
                Toast.makeText(paymentMethodManageActivity, paymentMethodManageActivity.getString(R.string.ok), Toast.LENGTH_SHORT).show();
                return;
            case 16:
                LocationTaskHolder locationTaskHolder = (LocationTaskHolder) this.target;
                ArrayList locationItems = locationTaskHolder.items;
                ProtectMenuActivity protectMenuActivity = locationTaskHolder.activity;
                protectMenuActivity.hideLoadingDialog();
                // Shows the list and hides the banner and the empty-state layout;
                // invalidateOptionsMenu makes the menu be prepared again for the loaded state.
                protectMenuActivity.findViewById(R.id.swipe_container).setVisibility(android.view.View.VISIBLE);
                protectMenuActivity.hideBanner();
                protectMenuActivity.findViewById(R.id.layoutEmptyList).setVisibility(android.view.View.GONE);
                protectMenuActivity.invalidateOptionsMenu();
                // The adapter gets a copy of the holder's items, so later changes to the holder's
                // list do not reach it.
                protectMenuActivity.recyclerView.setAdapter(new ProtectMenuHolder(protectMenuActivity, new ArrayList(locationItems), true));
                return;
            case 17:
                ProtectMenuActivity menuActivity = (ProtectMenuActivity) ((ProtectMenuHost) this.target);
                menuActivity.hideLoadingDialog();
                // The positive button hands control to DialogClickListener10 with code 7; the
                // negative one uses AppUtils.cancelListener.
                new AlertDialog.Builder(menuActivity).setMessage(menuActivity.getString(R.string.mod_payments_method_required)).setPositiveButton(R.string.mod_payments_add_card, new DialogClickListener10(7, menuActivity)).setNegativeButton(menuActivity.getString(R.string.cancel), AppUtils.cancelListener).create().show();
                return;
            case 18:
                // The refreshed items are read through the UpdateTask's holder.
                LocationTaskHolder updateHolder = ((LocationTaskHolder.UpdateTask) this.target).holder;
                ProtectMenuHost protectMenuHost = updateHolder.activity;
                ArrayList updatedItems = updateHolder.updatedItems;
                ProtectMenuActivity listActivity = (ProtectMenuActivity) protectMenuHost;
                listActivity.getClass();
                // This copy keeps the adapter's list separate from updatedItems.
                ArrayList adapterItems = new ArrayList(updatedItems);
                // Expects the adapter that case 16 installs. A missing adapter throws
                // NullPointerException at the items assignment, and another adapter class throws
                // ClassCastException.
                ProtectMenuHolder protectMenuHolder = (ProtectMenuHolder) listActivity.recyclerView.getAdapter();
                protectMenuHolder.items = adapterItems;
                protectMenuHolder.notifyDataSetChanged();
                return;
            case 19:
                ((ReservationConfigListActivity) ((ReservationLocationState) this.target).activity).showRoomConfigs(null);
                return;
            case 20:
                ReservationsCalendarActivity reservationsCalendarActivity = (ReservationsCalendarActivity) ((CalendarCallbackHost) this.target);
                reservationsCalendarActivity.getClass();
                Toast.makeText(reservationsCalendarActivity, R.string.reservations_error_does_not_comply_with_the_room_schedule, Toast.LENGTH_LONG).show();
                return;
            case 21:
                SubscriptionInfoState subscriptionInfoState = (SubscriptionInfoState) this.target;
                SubscriptionInfoView subscriptionActivity = subscriptionInfoState.activity;
                try {
                    boolean canDeactivate = subscriptionInfoState.canDeactivate();
                    SubscriptionActions subscriptionActions = subscriptionInfoState.actions;
                    if (canDeactivate) {
                        // Device-bound activation sends the current code plus the device uid, with
                        // no location uid.
                        subscriptionInfoState.subscription = subscriptionActions.activateSubscription((Context) subscriptionActivity, subscriptionInfoState.subscription.code, subscriptionInfoState.device.uid, null);
                    } else if (subscriptionInfoState.isExpiredOrCancelled()) {
                        // An expired or cancelled subscription is activated again for the location
                        // uid, with no device uid. If neither condition holds, the subscription is
                        // left as it is and only its type is checked below.
                        subscriptionInfoState.subscription = subscriptionActions.activateSubscription((Context) subscriptionActivity, subscriptionInfoState.subscription.code, null, subscriptionInfoState.location.uid);
                    }
                    // A subscription of type 2 posts RunnableTask 22; any other type posts
                    // ActivatedFinishTask.
                    if (ActionType.isEqual(2, subscriptionInfoState.subscription.type)) {
                        new Handler(Looper.getMainLooper()).post(new RunnableTask(22, subscriptionActivity));
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).post(new ActivatedFinishTask(subscriptionActivity, 0));
                        return;
                    }
                } catch (SubscriptionManager.DeviceAlreadyHasActiveSubscriptionException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new AlreadyActiveToastTask(subscriptionActivity, 0));
                    return;
                } catch (SubscriptionManager.SubscriptionCancelledException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InUseOrUpdateErrorToastTask(subscriptionActivity, 0));
                    return;
                } catch (SubscriptionManager.SubscriptionExpiredException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new AlreadyInUseToastTask(subscriptionActivity, 0));
                    return;
                } catch (SubscriptionManager.SubscriptionInDifferentLocationException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new UpdateErrorToastTask(subscriptionActivity, 0));
                    return;
                } catch (SubscriptionManager.SubscriptionNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvalidCodeToastTask(subscriptionActivity, 1));
                    return;
                } catch (SubscriptionManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ActivationErrorToastTask(subscriptionActivity, 0));
                    return;
                }
            case 22:
                Context triggerActivity = (TriggerCreationActivity) this.target;
                int triggerNoRequest = TriggerCreationActivity.defaultState;
                // Shows the toast through the application context; getText keeps any styling in
                // the string resource.
                Toast.makeText(triggerActivity.getApplicationContext(), triggerActivity.getText(R.string.an_error_occurred_while_updating_automated_action), Toast.LENGTH_SHORT).show();
                return;
            case 23:
                SessionHolder sessionHolder = (SessionHolder) this.target;
                InvitationHelper invitationHelper = sessionHolder.helper;
                LoginHost loginHost = sessionHolder.loginHost;
                // Invitations are looked up only for the current location.
                String locationUID = Location.getCurrentLocationUID((Context) loginHost);
                try {
                    invitationHelper.getClass();
                    // First attempt: the filtered invitation list with both flags true; its first
                    // entry is stored on the holder.
                    ArrayList listInvitationsFiltered = InvitationManager.getInstance((Context) loginHost).listInvitationsFiltered(locationUID, true, true);
                    if (!listInvitationsFiltered.isEmpty()) {
                        Invitation invitation = (Invitation) listInvitationsFiltered.get(0);
                        sessionHolder.invitation = invitation;
                        // An empty list or a null first entry falls through to fetchSat, as do the
                        // two caught exceptions.
                        if (invitation != null) {
                            new Handler(Looper.getMainLooper()).post(new StatusPostTask(20, sessionHolder));
                            return;
                        }
                    }
                } catch (JSONException | InvitationManager.UnknownErrorException ignored) {
                    // fall back to fetching the invitation directly below
                }
                try {
                    invitationHelper.getClass();
                    // Fallback fetch. Its result is stored, and StatusPostTask 20 is posted
                    // without a null check.
                    Invitation fetchSat = InvitationManager.getInstance((Context) loginHost).fetchSat(locationUID);
                    sessionHolder.invitation = fetchSat;
                    new Handler(Looper.getMainLooper()).post(new StatusPostTask(20, sessionHolder));
                } catch (InvitationManager.LocationNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(24, loginHost));
                } catch (InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new RunnableTask(26, loginHost));
                }
                return;
            case 24:
                ((NewUserLandingActivity) ((ContextHolder) this.target)).showUnknownError();
                return;
            case 25:
                Toast.makeText(((VoiceAssistantConfigurationActivity) ((AccountTask) this.target)).getApplicationContext(), R.string.updated, Toast.LENGTH_SHORT).show();
                return;
            case 26:
                MobileConfigureWizard.onWizardDone((MobileConfigureWizard) this.target);
                return;
            case 27:
                ((DeviceWidgetConfiguration.Activity) this.target).showErrorNoDevicesSupported();
                return;
            default:
                // Fallback for every type code not listed above, so target must be a Context.
                Context toastContext = (Context) this.target;
                int defaultCode = GarageDoorDevice.DEFAULT_CODE;
                Toast.makeText(toastContext, toastContext.getString(R.string.ble_error_rtc_not_configured), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
