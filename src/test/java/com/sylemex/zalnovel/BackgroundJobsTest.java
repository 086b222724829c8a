package com.sylemex.zalnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.database.Cursor;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.RequestQueue;

import broadcast.BroadcastHelper;

import geofence.GeofenceManager;
import geofence.NetworkChangeCallback;
import geofence.TriggerReason;

import app.activity.ActivityRecognitionManager;
import app.activity.ActivityType;
import app.data.AccessCode;
import app.requests.BluetoothSingleton;
import app.data.ApiRequest;
import app.data.User;
import app.data.Widget;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationHost;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.PaymentAuthWebViewActivity;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.everoulibrary.bluetooth.BluetoothLeService_NEW;
import com.sylemex.sentiolibrary.connections.MqttHelperService;
import com.sylemex.zalnovel.position.BootReceiver;
import com.sylemex.zalnovel.position.LocationAliveChecker;
import com.sylemex.zalnovel.position.LocationServiceCheckAliveJob;
import com.sylemex.zalnovel.position.PositionService;
import com.sylemex.zalnovel.position.ZalnovelAccelerometerBeaconService;
import com.sylemex.zalnovel.services.EverouService;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity;
import com.sylemex.zalnovel.utils.ui.QRScanView;
import com.sylemex.zalnovel.widget.DeviceWidgetConfigurationActivity;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;

import database.DatabaseHelper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import org.json.JSONObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Subscriptions, payments, widgets and background services. */
public class BackgroundJobsTest extends AppTestBase {
    /** The billing form is filled from the server and "save" sends the edited details. */
    @Test
    public void billingDetailsAreLoadedAndSaved() throws Exception {
        // signIn comes first because currentLocation writes a member row keyed by the signed-in
        // user's uid.
        User user = signIn("bill@example.com");
        currentLocation(user, "loc-bill", 0);
        // The payments screen is reached from the protect menu, so the location needs the devices
        // protectable stores before paymentsScreen runs.
        protectable("loc-bill");
        JSONObject billing = new JSONObject().put("name", "ACME").put("tax_number", "B123").put("street_address", "Main 1")
                .put("postal_code", "28001").put("city", "Madrid").put("state", "MD").put("country", "ES").put("phone_number", "");
        cloud.state.row("locations", "loc-bill").put("billing", billing);

        PaymentMethodManageActivity screen = paymentsScreen();
        EditText name = screen.findViewById(R.id.etBillingName);
        // The form is filled once the server answers on the main looper, so the test waits on the
        // name field; the country is then read straight away on the assumption that the same
        // answer filled both.
        until(() -> "ACME".equals(name.getText().toString()));
        assertEquals("ES", ((TextView) screen.findViewById(R.id.tvBillingCountry)).getText().toString());

        name.setText("ACME Labs");
        screen.findViewById(R.id.btnSaveBilling).performClick();
        until(() -> "ACME Labs".equals(cloud.state.row("locations", "loc-bill").optJSONObject("billing").optString("name")));
        assertEquals("Madrid", cloud.state.row("locations", "loc-bill").getJSONObject("billing").getString("city"));
    }

    /** A card typed into the Stripe form is confirmed and stored as the location's payment method; back in the protect menu, arming then succeeds. */
    @Test
    public void cardAddedThroughSetupIntentBecomesThePaymentMethod() throws Exception {
        User user = signIn("card@example.com");
        currentLocation(user, "loc-card", 0);
        protectable("loc-card");
        // Turns the Stripe test confirmation on for this test only; the finally below turns it off
        // again so later tests in the same JVM, such as unconfirmedCardIsNotAdded, see the default
        // answer.
        Stripe.setTestConfirmation(true);
        try {
            PaymentMethodManageActivity screen = paymentsScreen();
            until(() -> screen.findViewById(R.id.layoutAddCard).getVisibility() == View.VISIBLE);
            ((CardInputWidget) screen.findViewById(R.id.cardInputWidget))
                    .setCard(new PaymentMethodCreateParams("4242424242424242", 12, 2030, "123"));
            screen.findViewById(R.id.btnAddCard).performClick();
            until(() -> !cloud.state.table("setup_intents").isEmpty());
            // the payment provider attaches the card to the setup intent
            cloud.state.table("setup_intents").values().iterator().next().put("data",
                    new JSONObject().put("brand", "visa").put("last4", "4242").put("exp_month", 12).put("exp_year", 2030));
            // Takes the bank confirmation the screen started, leaving the screen's own start
            // beneath it in the list.
            Intent confirm = confirmationStarted(screen);
            // Creating the bank page with the confirmation intent is enough for it to set its
            // result, which is then handed back to the screen as Android would when that page
            // closes.
            PaymentAuthWebViewActivity bank = Robolectric.buildActivity(PaymentAuthWebViewActivity.class, confirm).create().get();
            shadowOf(screen).receiveResult(confirm, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

            // The card info layout replaces the add-card layout only after the confirmed setup
            // intent has been turned into a payment method.
            until(() -> screen.findViewById(R.id.layoutCardInfo).getVisibility() == View.VISIBLE);
            // The text joins the brand and last4 attached to the setup intent above, so visa and
            // 4242 give "visa •••• 4242".
            assertEquals("visa •••• 4242", ((TextView) screen.findViewById(R.id.tvCardInfo)).getText().toString());
            assertEquals("4242", cloud.state.rows("payment_methods", "loc_uid", "loc-card").get(0)
                    .getJSONObject("data").getString("last4"));

            // Back finishes the payments screen; the protect menu kept in protectMenu is still
            // built and can be clicked again.
            screen.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(screen.isFinishing());
            // The same first row that asked for a payment method now has one, so this click arms
            // protection instead of showing the dialog.
            protectMenu.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The "updated" toast is the first sign arming succeeded; the row's detail then
            // switches to the disable text once the menu has redrawn.
            until(() -> protectMenu.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
            until(() -> protectMenu.getString(R.string.disable_protect).equals(((app.protect.ProtectMenuHolder.RowHolder)
                    protectMenu.recyclerView.findViewHolderForAdapterPosition(0)).detail.getText().toString()));
            assertEquals(true, cloud.state.row("locations", "loc-card").get("protect"));
        } finally {
            // Runs even when an assertion fails, so the test confirmation never leaks into another
            // test.
            Stripe.setTestConfirmation(false);
        }
    }

    /** The bank's confirmation the payments screen starts for the setup intent; the screen's own start stays in the list beneath it. */
    private Intent confirmationStarted(PaymentMethodManageActivity screen) {
        // peek leaves the list untouched, so the loop can wait until the bank confirmation is the
        // next entry without consuming anything.
        until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null && PaymentAuthWebViewActivity.class.getName()
                .equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // get removes the confirmation it returns, so a later peek sees what lies beneath it.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The location gets a connected brain and a device that sends alerts, so its protection may be armed. */
    private void protectable(String locUid) throws Exception {
        stored(new JSONObject().put("uid", "BRAIN-" + locUid).put("type", 17).put("loc_uid", locUid).put("status", 1));
        stored(new JSONObject().put("uid", "DOOR-" + locUid).put("type", 1).put("loc_uid", locUid).put("notification", true));
    }

    /**
     * Null until paymentsScreen runs; only cardAddedThroughSetupIntentBecomesThePaymentMethod
     * reads it after returning from the payments screen.
     */
    private com.sylemex.zalnovel.protect.ProtectMenuActivity protectMenu;

    /** The payments screen, as the protect menu's "add card" opens it when arming without a protect subscription (that menu kept in protectMenu). */
    private PaymentMethodManageActivity paymentsScreen() {
        // hubRow clicks the protect row of the settings hub and returns the Intent it started; the
        // menu is built from that Intent and kept both locally and in protectMenu.
        com.sylemex.zalnovel.protect.ProtectMenuActivity menu = protectMenu = Robolectric.buildActivity(
                com.sylemex.zalnovel.protect.ProtectMenuActivity.class, hubRow(R.id.rowMainSettingsProtect)).setup().get();
        // The RecyclerView binds its rows after setup, so the click waits until row 0 has a view
        // holder.
        until(() -> menu.recyclerView.getAdapter() != null && menu.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // With no protect subscription and no payment method, clicking row 0 should raise the
        // payment-required dialog rather than arm.
        menu.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(menu.getString(R.string.mod_payments_method_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button is the "add card" choice; it starts the payments screen from the
        // menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // Consumes the start so the menu's list of started activities is empty again for later
        // checks.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PaymentMethodManageActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the menu's own Intent so the screen receives whatever extras the menu passed.
        return Robolectric.buildActivity(PaymentMethodManageActivity.class, intent).setup().get();
    }

    /** A subscription card the maker sold (code, one year), active at locUid when that is given. */
    private JSONObject subscriptionCard(String code, String locUid) throws Exception {
        // An unassigned card gets status 1; a card given a location gets status 0, the same value
        // the applied card reaches in subscriptionAppliedToChosenDevice. For example
        // subscriptionCard("NEWCARD00002", null) yields status 1 with no loc_uid.
        JSONObject sub = new JSONObject().put("uid", "sub-" + code).put("code", code).put("type", 0).put("days", 365)
                .put("status", locUid == null ? 1 : 0);
        // Only an assigned card gets loc_uid and a begin and end, which is what ties it to that
        // location's list.
        if (locUid != null) sub.put("loc_uid", locUid).put("begin", "2026-01-01 00:00:00").put("end", "2099-01-01 00:00:00");
        // Keyed by the card's code, so a scanned code and later row lookups such as
        // row("subscriptions", "NEWCARD00003") find it.
        cloud.state.table("subscriptions").put(code, sub);
        return sub;
    }

    /** The location's subscriptions are listed, and a scanned card code opens its info to add it. */
    @Test
    public void subscriptionsListedAndScannedCodeOpensIt() throws Exception {
        User user = signIn("subs@example.com");
        currentLocation(user, "loc-subs", 0);
        // One card active at this location and one not yet assigned; only the active one should
        // appear in the list.
        subscriptionCard("ACTIVE000001", "loc-subs");
        subscriptionCard("NEWCARD00002", null);

        // The screen is opened with the Intent the hub's subscriptions row starts, so it gets the
        // same extras as in the app.
        SubscriptionsListActivity screen = Robolectric.buildActivity(SubscriptionsListActivity.class, hubRow(R.id.rowMainSettingsSubscriptions)).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        // Two rows: index 0 is the add row and index 1 the active card, so the unassigned card is
        // not listed.
        assertEquals(2, screen.listView.getAdapter().getCount()); // the "add" row, then the active card
        assertEquals("ACTIVE000001", ((AccessCode) screen.listView.getAdapter().getItem(1)).code);

        // Row 0 is built fresh from the adapter and clicked directly, without going through the
        // list's item click.
        screen.listView.getAdapter().getView(0, null, screen.listView).performClick();
        // The add row starts the QR scanner; the test plays its part by handing a result back.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRScanView.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer carries the code under "data", as the scan view returns it.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "NEWCARD00002"));
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscriptionInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen is opened with mode 1 for a scanned card and the card itself as a
        // parcelable extra.
        assertEquals(1, info.getIntExtra("mode", 0));
        assertEquals("NEWCARD00002", ((AccessCode) info.getParcelableExtra("subscription")).code);
    }

    /** A new subscription card is applied to a device of the location chosen on its info screen. */
    @Test
    public void subscriptionAppliedToChosenDevice() throws Exception {
        User user = signIn("apply@example.com");
        currentLocation(user, "loc-apply", 0);
        cloud.state.table("rooms").put("room-apply", new JSONObject().put("uid", "room-apply").put("loc_uid", "loc-apply").put("name", "Hall"));
        JSONObject row = new JSONObject().put("uid", "D-SUB").put("type", 1).put("loc_uid", "loc-apply").put("room_uid", "room-apply")
                .put("bluetooth_id", "0A0B0C0D").put("desc", "Front door").put("status", 0);
        cloud.state.table("devices").put("D-SUB", row);
        // The device is fetched but not cached; it is only needed as the object the device picker
        // hands back.
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-SUB"));
        // An unassigned card, so the info screen offers to apply it.
        subscriptionCard("NEWCARD00003", null);

        // the card's code, scanned from the subscriptions list's "add" row, opens its info screen
        SubscriptionsListActivity list = Robolectric.buildActivity(SubscriptionsListActivity.class, hubRow(R.id.rowMainSettingsSubscriptions)).setup().get();
        until(() -> list.listView.getAdapter() != null);
        list.listView.getAdapter().getView(0, null, list.listView).performClick();
        // The scanner's start is consumed and answered in one step with the card's code.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "NEWCARD00003"));
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The info screen is built from the Intent the list started, so it receives the scanned
        // card and its mode.
        SubscriptionInfoActivity screen = Robolectric.buildActivity(SubscriptionInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.linlaDevice).performClick();
        // Choosing a device opens a picker for a result; the test answers it instead of building
        // the picker.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // selected_device carries the Device fetched above; the screen should show its desc.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_device", device));
        assertEquals("Front door", screen.tvDevice.getText().toString());

        screen.btnSaveSubscription.performClick();
        until(screen::isFinishing);
        JSONObject sub = cloud.state.row("subscriptions", "NEWCARD00003");
        // The card is now tied to the chosen device, and its status is 0, the value
        // subscriptionCard gives an active card.
        assertEquals("D-SUB", sub.getString("device_uid"));
        assertEquals(0, sub.getInt("status"));
    }

    /** A signed-in owner of locUid with a connected hub and a remote gate (type 16, widget-capable) in room "hall". */
    private Device gateWithHub(String email, String locUid, String gateUid) throws Exception {
        // online comes first so every request the app makes in the test sees a network with
        // internet.
        online();
        User user = signIn(email);
        // The room uid is built from locUid, for example hall-loc-pin, which
        // widgetBannerPinsWidgetForDevice reads back to build its device list.
        cloud.state.table("rooms").put("hall-" + locUid, new JSONObject().put("uid", "hall-" + locUid).put("loc_uid", locUid).put("name", "Hall"));
        currentLocation(user, locUid, 0);
        // The hub has status 1, the value protectable gives the connected brain of the same type.
        stored(new JSONObject().put("uid", "hub-" + locUid).put("type", 17).put("loc_uid", locUid).put("room_uid", "hall-" + locUid)
                .put("bluetooth_id", "AABBCC0000B1").put("desc", "Hub").put("status", 1));
        return stored(new JSONObject().put("uid", gateUid).put("type", 16).put("loc_uid", locUid).put("room_uid", "hall-" + locUid)
                .put("remote", true).put("bluetooth_id", "AABBCC000016").put("desc", "Gate").put("status", 0));
    }

    /** The phone is online (Robolectric's default network has no internet capability). */
    private void online() {
        // Robolectric already has an active network; only its capabilities are replaced.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Setting the capabilities on the active network is what the app sees when it asks whether
        // that network has internet.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The phone restarts: Android delivers the boot broadcast to the app's receivers. */
    private void boot() {
        // Sent from the application context, so every receiver registered for the boot action is
        // reached.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the receivers now, so anything they start or schedule is in place when boot
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service the app asked Android to start (waits for it), as Android would start it. */
    private Intent started(Class<?> service) {
        // A one-slot array lets the lambda given to until hand the found Intent back out.
        Intent[] found = new Intent[1];
        until(() -> {
            try { // the app starts services from its own threads too; a list changed mid-read is read again
                // getAllStartedServices keeps every start; the first one for the service's class
                // is taken.
                return (found[0] = shadowOf((Application) context).getAllStartedServices().stream()
                        .filter(i -> service.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null)) != null;
            } catch (java.util.ConcurrentModificationException changed) {
                // Returning false makes until try again after looping the main looper.
                return false;
            }
        });
        return found[0];
    }

    /** The job the app scheduled under this id, created as the system creates it to run it. */
    @SuppressWarnings("unchecked")
    private <T extends JobService> T scheduledJob(int id) throws Exception {
        // getPendingJob gives null when nothing is scheduled under the id, which the assert turns
        // into a clear failure.
        JobInfo info = context.getSystemService(JobScheduler.class).getPendingJob(id);
        assertNotNull("job " + id + " is scheduled", info);
        // The class comes from the JobInfo, so the caller's T must match it, for example
        // EverouService for id 3001 and LocationServiceCheckAliveJob for 3002; create() runs the
        // job's onCreate as the system would.
        return Robolectric.buildService((Class<T>) Class.forName(info.getService().getClassName())).create().get();
    }

    /** A user signed in who shares the position; after a boot the app starts the position service. */
    private ServiceController<PositionService> sharingUserAfterBoot(String email) throws Exception {
        // The permissions are granted before boot so the boot receiver finds them when deciding
        // whether to start position updates.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn(email);
        // The flag is saved before boot so the receiver reads sharing as on.
        user.sharePositionEnabled = true;
        user.save(context);
        boot();
        // The service is started with the Intent the app itself sent, flags 0 and start id 1; the
        // controller is returned so tests can destroy the service later.
        return Robolectric.buildService(PositionService.class, started(PositionService.class)).create().startCommand(0, 1);
    }

    /** A device row of the stand-in, fetched by the app (device/info) and stored as the app stores it. */
    private Device stored(JSONObject row) throws Exception {
        String uid = row.getString("uid");
        cloud.state.table("devices").put(uid, row);
        // The device is fetched off the main thread since the call blocks until Volley answers on
        // the main looper.
        Device device = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo(uid));
        device.cache(context);
        // cache may finish writing after it returns, so the test waits until the app's own lookup
        // finds the device.
        until(() -> Device.getDevice(context, uid) != null);
        return device;
    }

    /** The device uid the app stored for a home-screen widget, or null. */
    private String widgetDevice(int widgetId) {
        // Reads the widget table the app writes, matching the widget id against its _id column.
        try (Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
                .query("widget", new String[]{"device_uid"}, "_id=?", new String[]{String.valueOf(widgetId)}, null, null, null)) {
            // An empty cursor means no device is bound, so null comes back.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The toggle of a device widget sends the action (through the hub and the cloud). */
    @Test
    public void widgetToggleOpensItsDevice() throws Exception {
        // The gate D-GATE is returned but not needed; the widget is bound to it by uid below.
        gateWithHub("widget@example.com", "loc-widget", "D-GATE");
        // createWidget gives the widget an id as a launcher would, with no row yet in the app's
        // widget table.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        // The widget row is written directly, binding this widget id to the gate with type 1.
        Widget widget = new Widget();
        widget.widgetId = widgetId;
        widget.type = 1;
        widget.deviceUid = "D-GATE";
        widget.save(context);

        // the launcher redraws the widget (now bound to the gate) and the user taps its toggle
        context.sendBroadcast(new Intent(context, DeviceWidgetLargeProvider.class)
                .putExtra(DeviceWidgetLargeProvider.EXTRA_WIDGET_IDS_KEY, new int[]{widgetId}));
        // Idling runs the provider now, so the widget's view holds the bound layout before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        // getViewFor returns the widget's inflated view, whose toggle is clicked as the user
        // would.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.ibToggle).performClick();
        until(() -> cloud.state.row("devices", "D-GATE").optInt("status") == 1 && !cloud.state.rows("logs", "uid", "D-GATE").isEmpty());
        // The log records the same status 1 that the gate was switched to.
        assertEquals(1, cloud.state.rows("logs", "uid", "D-GATE").get(0).getInt("status"));
        // once the action is confirmed the widget shows its toggle again instead of the progress
        until(() -> shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId)
                .findViewById(R.id.ibToggle).getVisibility() == View.VISIBLE);
    }

    /** "All contact devices" widget (type 2): it asks to be configured, and its tap opens the configuration that binds it to a device. */
    @Test
    public void allContactDevicesWidgetTapOpensConfiguration() throws Exception {
        // The device is named D-ALL so the configuration's first entry can be checked by uid.
        gateWithHub("all@example.com", "loc-all", "D-ALL");
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        Widget widget = new Widget();
        widget.widgetId = widgetId;
        // Type 2 with no deviceUid, so the widget still has to be bound.
        widget.type = 2;
        widget.save(context);
        context.sendBroadcast(new Intent(context, DeviceWidgetLargeProvider.class)
                .putExtra(DeviceWidgetLargeProvider.EXTRA_WIDGET_IDS_KEY, new int[]{widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widgetLayout).performClick();
        // The configuration is started from the application context, not an activity, so it is
        // read from the application's list.
        Intent configure = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(DeviceWidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());

        DeviceWidgetConfigurationActivity screen = Robolectric.buildActivity(DeviceWidgetConfigurationActivity.class, configure).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        // performItemClick with position 0 picks the first device the configuration lists.
        screen.listView.performItemClick(null, 0, 0);
        // The configuration writes the bound device into the app's database; the test waits for
        // that row.
        until(() -> "D-ALL".equals(widgetDevice(widgetId)));
    }

    /** The launcher placed the widget, which shows "configure" (no device bound): the configuration its tap opens. */
    private Intent unconfiguredWidgetTap(int widgetId) {
        // The tap goes to the widget's whole layout, which an unbound widget uses to open its
        // configuration.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widgetLayout).performClick();
        // As in allContactDevicesWidgetTapOpensConfiguration, the start is recorded on the
        // application.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** An unconfigured widget opens its configuration, which binds it to the device picked. */
    @Test
    public void unconfiguredWidgetIsBoundToPickedDevice() throws Exception {
        gateWithHub("config@example.com", "loc-config", "D-CONF");
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        // createWidget alone writes nothing to the app's widget table.
        assertNull(widgetDevice(widgetId));

        Intent configure = unconfiguredWidgetTap(widgetId);
        DeviceWidgetConfigurationActivity screen = Robolectric.buildActivity(DeviceWidgetConfigurationActivity.class, configure).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        // The hub and the gate are both in the location, yet only the gate is offered.
        assertEquals(1, screen.listView.getAdapter().getCount()); // the gate; the hub has no widget
        // Items are the devices' desc texts, here "Gate".
        assertEquals("Gate", screen.listView.getAdapter().getItem(0));
        screen.listView.performItemClick(null, 0, 0);
        // Both conditions are awaited together because the binding is written and the screen
        // closed after the pick.
        until(() -> screen.isFinishing() && "D-CONF".equals(widgetDevice(widgetId)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the widget id under the standard extra with RESULT_OK, as a
        // launcher's configure step expects; -1 would mean it was missing.
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** The widget banner of a device's screen pins a widget, which the launcher's callback binds to the device. */
    @Test
    public void widgetBannerPinsWidgetForDevice() throws Exception {
        Device gate = gateWithHub("pin@example.com", "loc-pin", "D-PIN");
        // Pinning is off by default in Robolectric's AppWidgetManager, so it is switched on for
        // the banner to pin a widget.
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true);
        // the gate's card in its room's device list opens the gate's screen
        com.sylemex.zalnovel.location.LocationKitDevicesActivity list = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationKitDevicesActivity.class,
                new Intent(context, com.sylemex.zalnovel.location.LocationKitDevicesActivity.class).putExtra("permission_type", "OWNER").putExtra("room",
                        com.sylemex.sentiolibrary.models.Room.fromJsonArray(new org.json.JSONArray().put(cloud.state.row("rooms", "hall-loc-pin"))).get(0))).setup().get();
        // -1 means the gate's card has not been found yet; the loop below sets the group index
        // when it is.
        int[] card = {-1};
        until(() -> {
            // The adapter may not be set yet, hence the null check inside the loop condition.
            app.location.DeviceStateMap cards = (app.location.DeviceStateMap) list.expandableList.getExpandableListAdapter();
            for (int i = 0; cards != null && i < cards.groups.size(); i++) {
                // Groups without a parent device are skipped; only the group whose parent uid is
                // D-PIN counts.
                if (cards.groups.get(i).parent != null && "D-PIN".equals(cards.groups.get(i).parent.uid)) card[0] = i;
            }
            // Checked on every pass, so the wait ends as soon as the devices list has drawn the
            // gate's card.
            return card[0] >= 0;
        });
        ((android.view.ViewGroup) list.expandableList.getExpandableListAdapter().getGroupView(card[0], true, null, list.expandableList))
                .getChildAt(0).performClick();
        // The card opens the device's screen for a result; its Intent is reused to build that
        // screen.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, open).setup().get();
        // The banner's button may be added after the screen's first layout, so the test waits for
        // it.
        until(() -> screen.findViewById(R.id.btnRequestAccess) != null);
        screen.findViewById(R.id.btnRequestAccess).performClick();

        // The pin request makes one widget of the large provider's kind, the only one since none
        // was created before.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DeviceWidgetLargeProvider.class));
        assertEquals(1, ids.length);
        // The launcher's callback binds the pinned widget later, so the test waits for the device
        // row.
        until(() -> "D-PIN".equals(widgetDevice(ids[0])));
        assertEquals(gate.uid, widgetDevice(ids[0]));
    }

    /** The periodic job asks the device widgets to redraw. */
    @Test
    public void periodicJobRefreshesWidgets() throws Exception {
        // Only a signed-in user is needed; no location or devices.
        signIn("refresh@example.com");
        // The widget exists before boot so the job, scheduled at boot, finds it to redraw.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        boot();
        // Id 3001 is the periodic job boot schedules; scheduledJob builds it as EverouService.
        EverouService job = scheduledJob(3001);
        // true means the job keeps working after onStartJob returns, so its end is awaited
        // separately.
        assertTrue(job.onStartJob(null));
        until(() -> shadowOf(job).getIsJobFinished());
        Intent update = null;
        // Every broadcast the application sent is kept; the last widget update wins.
        for (Intent sent : shadowOf((Application) context).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) update = sent;
        }
        assertNotNull(update);
        // The update names exactly the one widget created above.
        assertArrayEquals(new int[]{widgetId}, update.getIntArrayExtra(DeviceWidgetLargeProvider.EXTRA_WIDGET_IDS_KEY));
    }

    /** The periodic job refreshes a session older than a day and ends without a reschedule. */
    @Test
    public void periodicJobRefreshesOldSession() throws Exception {
        User user = signIn("session@example.com");
        // Two days in milliseconds, 2 × 86,400,000 = 172,800,000, puts the last login past one
        // day.
        long old = System.currentTimeMillis() - 2 * 86400000L;
        user.lastLogin = old;
        user.save(context);
        online();
        cloud.state.users.get("session@example.com").put("timezone", "Nowhere/Old");
        boot();
        EverouService job = scheduledJob(3001);
        assertTrue(job.onStartJob(null));
        until(() -> shadowOf(job).getIsJobFinished());
        // A job that ended without asking to run again.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(java.util.TimeZone.getDefault().getID(), cloud.state.users.get("session@example.com").getString("timezone"));
        // The stored user's lastLogin moves past the old value once the refresh has been saved
        // locally.
        until(() -> User.loadCurrentUser(context).lastLogin > old);
    }

    /** After a reboot the receiver (a user being signed in) resends the requests queued before it. */
    @Test
    public void bootResendsQueuedRequests() throws Exception {
        User user = signIn("boot@example.com");
        currentLocation(user, "loc-boot", 0);
        online();
        // a zone entry queued as Location.sendZoneEnterAsync queues it, not sent before the phone went off
        ApiRequest queued = new ApiRequest("/api/1.0/location/zone/enter");
        queued.putParam("loc_uid", "loc-boot");
        queued.nonce = "DEFAULT_ERROR_HANDLER";
        // Stored in the app's request queue rather than sent, as if the phone had gone off before
        // it could be delivered.
        queued.saveToQueue(context);

        boot();
        until(() -> cloud.state.row("members", "loc-boot/" + user.uid).optBoolean("inside"));
        // The queue empties only after the resend has succeeded.
        until(() -> RequestQueue.loadPendingRequests(context).isEmpty());
    }

    /** The position service schedules its watchdog; the job's ping is answered while it runs, and a killed service is marked after 30 s. */
    @Test
    public void watchdogJobPingsThePositionService() throws Exception {
        // The position service is running, so the watchdog's ping has someone to answer it.
        ServiceController<PositionService> service = sharingUserAfterBoot("watch@example.com");
        // Id 3002 is the watchdog the position service schedules.
        LocationServiceCheckAliveJob job = scheduledJob(3002);
        assertTrue(job.onStartJob(null));
        // The ping and its answer both run on the main looper; one idle is enough for the job to
        // end.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        // The watchdog keeps its ping flag in its own shared preferences; true means the service
        // answered.
        assertTrue(context.getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE).getBoolean("ping", false));

        // Destroying the service leaves the ping unanswered for the next run of the job.
        service.destroy();
        LocationServiceCheckAliveJob next = scheduledJob(3002);
        // A new job object under the same id, as the system would create for the next run.
        assertTrue(next.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        // With no answer the job keeps waiting instead of ending.
        assertFalse(shadowOf(next).getIsJobFinished());
        // Advancing the main looper's clock by 30 seconds runs the job's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(next).getIsJobFinished());
        assertTrue(LocationAliveChecker.isCheckDue(context)); // the service-killed line of the status header reads "yes"
    }

    /** The beacon scan (started after boot) starts the accelerometer service, which notices the phone moving (shaken) and, with hysteresis, still again. */
    @Test
    public void accelerometerServiceDetectsMotion() throws Exception {
        // The accelerometer must be added before boot so the service finds and registers for it.
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        signIn("shake@example.com");
        boot();
        ZalnovelAccelerometerBeaconService service = Robolectric.buildService(ZalnovelAccelerometerBeaconService.class,
                started(ZalnovelAccelerometerBeaconService.class)).create().startCommand(0, 1).get();
        // hasListener proves the service registered itself for the accelerometer in onCreate or
        // onStartCommand.
        assertTrue(shadowOf(sensors).hasListener(service, accelerometer));

        // Thirty readings swing x between +8 and -8 with gravity on z; each has a magnitude of
        // about 12.65 (√(64 + 96.04)) against 9.8 at rest.
        for (int i = 0; i < 30; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[]{i % 2 == 0 ? 8f : -8f, 0f, 9.8f}).build());
        }
        // The service counts as moving after the shaking readings.
        assertTrue(service.moving);
        // Sixty still readings, twice the number of shaking ones, give the hysteresis room to
        // switch back.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[]{0f, 0f, 9.8f}).build());
        }
        assertFalse(service.moving);
    }

    /** The accelerometer service the beacon scan started, once stopped, leaves no sensor listener behind. */
    @Test
    public void stoppedAccelerometerServiceStopsListening() throws Exception {
        // As in accelerometerServiceDetectsMotion, the sensor is added before boot.
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        signIn("still@example.com");
        boot();
        ServiceController<ZalnovelAccelerometerBeaconService> service = Robolectric.buildService(ZalnovelAccelerometerBeaconService.class,
                started(ZalnovelAccelerometerBeaconService.class)).create().startCommand(0, 1);
        // destroy runs onDestroy, which must undo the registration onCreate or onStartCommand
        // made.
        service.destroy();
        // service.get() is the same object that registered, so the check is for that listener.
        assertFalse(shadowOf(sensors).hasListener(service.get(), accelerometer));
    }

    /** The beacon scan the home screen starts for a local trigger registers activity transitions;
     *  a transition Play services delivers (entering a vehicle) reaches the manager the scanning reads. */
    @Test
    public void activityTransitionUpdatesCurrentActivity() throws Exception {
        // The permission is granted before the home screen starts, so the activity-transition
        // registration can go ahead.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        User user = signIn("drive@example.com");
        // The room is keyed hall-drive and referenced by the device row below.
        cloud.state.table("rooms").put("hall-drive", new JSONObject().put("uid", "hall-drive").put("loc_uid", "loc-drive").put("name", "Hall"));
        currentLocation(user, "loc-drive", 0);
        // The door's row carries uuid, major and minor alongside its bluetooth_id.
        stored(new JSONObject().put("uid", "door-d").put("type", 12).put("loc_uid", "loc-drive").put("room_uid", "hall-drive")
                .put("bluetooth_id", "0A0B0C0D").put("desc", "Door").put("status", 0)
                .put("uuid", "11112222333344445555666677778888").put("major", "0001").put("minor", "0002"));
        // The trigger is local (remote false) and its localization event names the door, which is
        // what makes the home screen start a beacon scan.
        cloud.state.table("triggers").put("trg-d", new JSONObject().put("uid", "trg-d").put("loc_uid", "loc-drive")
                .put("name", "Open when near").put("enabled", true).put("remote", false)
                .put("localization_event", new JSONObject().put("target_type", 3).put("user_type", 1).put("device_uid", "door-d").put("action", 5))
                .put("action", new JSONObject().put("type", 0).put("device_uid", "door-d").put("status", 1)));
        // Building the home screen is what starts the refresh and, through the trigger, the beacon
        // scan.
        Robolectric.buildActivity(LocationMainActivity.class).setup();
        // activeSession is set once the beacon scan has started, after the trigger has been read.
        until(() -> com.sylemex.sentiolibrary.bluetooth.BeaconManager.getInstance(context).activeSession != null);

        // The feed returns how many registrations received the transition; it is retried until the
        // app's registration exists.
        until(() -> LocationHost.feedActivityTransitions(context,
                new int[][]{{DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER}}) > 0);
        // The transition filter's current activity is what the scan reads; it must become VEHICLE.
        until(() -> ActivityType.VEHICLE == ActivityRecognitionManager.getInstance(context).transitionFilter.getCurrent().activityType);
        // the home screen's refresh ends before the test closes the database
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
                .anyMatch(frame -> frame.getMethodName().equals("refreshLocationData"))));
    }

    /** The GATT service opens a connection for an action, reports it connected, and closes it on request. */
    @Test
    public void gattServiceConnectsForAnActionAndClosesIt() throws Exception {
        // bound as the app's managers bind it
        BluetoothLeService_NEW service = (BluetoothLeService_NEW) offMain(() -> BluetoothSingleton.getInstance(context).gatt);
        // A copy-on-write list, since the receiver may add while the test thread reads.
        List<String> events = new CopyOnWriteArrayList<>();
        // Registered through the app's BroadcastHelper, the same channel the GATT service uses to
        // report.
        BroadcastHelper.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast carries the event name under "action".
                events.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter("act-gatt"));

        // connectDirect blocks until it has answered, so it runs off the main thread; true means
        // the connection was opened.
        assertTrue(offMain(() -> service.connectDirect(context, "AA:BB:CC:00:00:01", "act-gatt")));
        // The connection and its gatt object appear asynchronously; both must exist before the
        // shadow can report a connection.
        until(() -> service.getConnection("act-gatt") != null && service.getConnection("act-gatt").gatt != null);
        // Simulates the remote device accepting the connection.
        shadowOf(service.getConnection("act-gatt").gatt).notifyConnection("AA:BB:CC:00:00:01");
        // The connected event must reach the receiver registered for "act-gatt".
        until(() -> events.contains("BluetoothLeService.ACTION_GATT_CONNECTED"));

        // true means a connection was found under that key and is being closed.
        assertTrue(service.disconnect("act-gatt"));
        until(() -> events.contains("BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED"));
        // The connection is removed only after the manual disconnect has been reported.
        until(() -> service.getConnection("act-gatt") == null);
    }

    /** The home screen starts the live connection to the broker the app names (R.string.mqtt_url); a friend's position published there becomes the app's broadcast, and a broker gone is reported. */
    @Test
    public void mqttServiceStartedAtHomeRelaysMessages() throws Exception {
        // The signed-in user's uid names the position topic the service listens on.
        User user = signIn("mqtt@example.com");
        currentLocation(user, "loc-mqtt", 0);
        // Copy-on-write, since broadcasts may arrive from the MQTT client's thread.
        List<Intent> received = new CopyOnWriteArrayList<>();
        BroadcastReceiver collect = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        // Both receivers are registered before the broker and the home screen start, so no
        // broadcast is missed.
        BroadcastHelper.getInstance(context).registerReceiver(collect, new IntentFilter("MqttHelperService.UserPosition"));
        BroadcastHelper.getInstance(context).registerReceiver(collect, new IntentFilter("MqttHelperService.CONNECTION_LOST"));
        Properties config = new Properties();
        // The broker listens on 1883, the port the friend's client and the app connect to.
        config.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        config.setProperty(IConfig.PORT_PROPERTY_NAME, "1883");
        // Web sockets are off and persistence disabled, so the broker keeps everything in memory.
        config.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, "disabled");
        config.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        // The broker is started before the home screen, so the service finds it at once.
        Server broker = new Server();
        broker.startServer(new MemoryConfig(config));
        MqttHelperService service = null;
        try {
            // Building the home screen is what makes the app start the MQTT service.
            Robolectric.buildActivity(LocationMainActivity.class).setup();
            Intent start = started(MqttHelperService.class);
            // The home screen also schedules the periodic job under id 3001.
            assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(3001)); // the periodic job too
            // Built from the Intent the app sent, flags 0 and start id 1; kept so finally can stop
            // its connection.
            service = Robolectric.buildService(MqttHelperService.class, start).create().startCommand(0, 1).get();
            // serviceState is static, so it is read from the class rather than the instance.
            until(() -> MqttHelperService.serviceState == MqttHelperService.STATE_CONNECTED);

            // A second client stands in for a friend's phone, connected straight to the same
            // broker.
            MqttClient friend = new MqttClient("tcp://127.0.0.1:1883", "friend-1", new MemoryPersistence());
            friend.connect();
            // The message goes to the signed-in user's position topic and carries the friend's
            // uid, latitude and longitude as JSON.
            friend.publish("user/" + user.uid + "/position",
                    new MqttMessage("{\"user_uid\":\"friend-1\",\"lat\":40.5,\"long\":-3.7}".getBytes("UTF-8")));
            friend.disconnect();
            // Exactly one broadcast so far: the position.
            until(() -> received.size() == 1);
            assertEquals("MqttHelperService.UserPosition", received.get(0).getAction());
            assertEquals("friend-1", received.get(0).getStringExtra("user_uid"));
            // 1e-9 lets the double read back from the extra equal 40.5.
            assertEquals(40.5, received.get(0).getDoubleExtra("lat", 0), 1e-9);

            // Stopping the broker drops the app's connection, which the service reports as a
            // second broadcast.
            broker.stopServer();
            until(() -> received.size() == 2);
            assertEquals("MqttHelperService.CONNECTION_LOST", received.get(1).getAction());
        } finally {
            // Runs even when an assertion fails, so neither the client's connection nor the broker
            // outlives the test.
            if (service != null) service.stopConnection();
            broker.stopServer();
        }
    }

    /** A location with a geofence (centre and radius) that the user belongs to, fetched and cached as the current one. */
    private void zone(User user, String locUid) throws Exception {
        // The zone's centre is at latitude 40.4168 and longitude -3.7038 with radius 100, the
        // values the fixes in geofenceCrossingsReportEnterAndExit are measured against.
        cloud.state.table("locations").put(locUid, new JSONObject().put("loc_uid", locUid).put("name", "Home")
                .put("default_location", "true").put("lat", 40.4168).put("long", -3.7038).put("radius", 100));
        // Member rows are keyed loc_uid/user_uid, as the tests read them back.
        cloud.state.table("members").put(locUid + "/" + user.uid, new JSONObject().put("loc_uid", locUid)
                .put("user_uid", user.uid).put("permission_type", 0));
        // Fetched off the main thread since the call blocks until the answer.
        Location fetched = offMain(() -> LocationManager.getInstance(context).fetchLocationInfo(locUid));
        fetched.cache(context);
        // cache may finish later, so the test waits until the app reads the location as current.
        until(() -> locUid.equals(Location.getCurrentLocationUID(context)));
    }

    /** With sharing on, the app starts the position service after a boot; each fix it receives is shared with the cloud. */
    @Test
    public void positionServiceSharesFixes() throws Exception {
        // The service controller is not needed; only the service's side effects are checked.
        sharingUserAfterBoot("share@example.com");
        geofencing.PositionRequest request = GeofenceManager.getInstance(context).positionRequest;
        // The request object is taken once; the wait is for that same object to become active.
        until(() -> request.active);

        // This fix lies about 22 m from the zone centre with an accuracy of 12 m.
        fix(40.4170, -3.7040, 12f);
        until(() -> cloud.state.users.get("share@example.com").has("lat"));
        assertEquals(40.417, Double.parseDouble(cloud.state.users.get("share@example.com").getString("lat")), 1e-6);
    }

    /** Switched on: turning sharing on in the friends screen starts the position updates. */
    @Test
    public void sharingSwitchedOnStartsPositionUpdates() throws Exception {
        // Permissions are granted first, so the switch can start updates without asking.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn("switch@example.com");
        boot();
        // Sharing is off at boot, so no position request exists yet.
        assertNull(GeofenceManager.getInstance(context).positionRequest);
        currentLocation(user, "loc-switch", 0);
        // The friends screen is opened with the Intent the hub's friends row starts.
        UserFriendsActivity screen = Robolectric.buildActivity(UserFriendsActivity.class, hubRow(R.id.rowMainSettingsFriends)).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        // Row 0 is built from the adapter and its share switch taken from that view.
        android.widget.Switch share = screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(R.id.swSharePosition);
        // Pressed first and then checked, as a touch on the switch would do.
        share.setPressed(true);
        share.setChecked(true);
        // Turning sharing on creates the position request.
        until(() -> GeofenceManager.getInstance(context).positionRequest != null);
    }

    /** Refused first: sharing switched on before the location permission starts once the position service restarts. */
    @Test
    public void sharingSwitchedOnWithoutPermissionStartsLater() throws Exception {
        User user = signIn("later@example.com");
        // No permission is granted yet, so boot starts no position updates.
        boot();
        currentLocation(user, "loc-later", 0);
        UserFriendsActivity screen = Robolectric.buildActivity(UserFriendsActivity.class, hubRow(R.id.rowMainSettingsFriends)).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        android.widget.Switch share = screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(R.id.swSharePosition);
        share.setPressed(true);
        // The switch is turned on while the location permission is still missing.
        share.setChecked(true);
        // The choice is saved to the stored user even though updates cannot start yet.
        until(() -> User.loadCurrentUser(context).sharePositionEnabled);
        // Permissions granted only now, after sharing was saved.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Robolectric.buildService(PositionService.class).create().startCommand(0, 1); // as Android restarts it
        // The restarted service finds sharing on and the permission present, so the request must
        // exist and be active.
        until(() -> GeofenceManager.getInstance(context).positionRequest != null
                && GeofenceManager.getInstance(context).positionRequest.active);
    }

    /** A zone left while on the home Wi-Fi is reported once that Wi-Fi drops. */
    @Test
    public void zoneLeftOnWifiIsReportedWhenWifiDrops() throws Exception {
        User user = signIn("wifi@example.com");
        // zone sets the geofenced location as current.
        zone(user, "loc-wifi");
        online();
        // Boot runs GeofenceManager.start, which registers the network callback used below.
        boot();
        GeofenceManager geofences = GeofenceManager.getInstance(context);
        geofences.enterZonesByUids(Collections.singletonList("loc-wifi"));
        until(() -> cloud.state.row("members", "loc-wifi/" + user.uid).optBoolean("inside"));

        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wi-Fi is on and the connection info has network id 7, so the phone counts as on a Wi-Fi
        // network.
        wifi.setWifiEnabled(true);
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setNetworkId(7);
        shadowOf(wifi).setConnectionInfo(home);
        // the geofence exit arrives while the phone is still on the home Wi-Fi: it is held back
        geofences.exitZones(Collections.singletonList(Location.getLocation(context, "loc-wifi")), TriggerReason.GEOFENCE, true);
        until(() -> {
            // The held exit is a row of the local current table with geofence_exited set for this
            // location.
            try (Cursor held = DatabaseHelper.getInstance(context).getReadableDatabase()
                    .query("current", null, "loc_uid=? AND geofence_exited", new String[]{"loc-wifi"}, null, null, null)) {
                return held.getCount() == 1;
            }
        });
        assertTrue(cloud.state.row("members", "loc-wifi/" + user.uid).optBoolean("inside"));

        // the Wi-Fi callback the app registered (GeofenceManager.start, after boot) hears the network going
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Every network callback the app registered hears the network going, the Wi-Fi one among
        // them.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLosing(cm.getActiveNetwork(), 0);
        }
        until(() -> !cloud.state.row("members", "loc-wifi/" + user.uid).optBoolean("inside"));
        // The local record of being inside is cleared as well.
        assertFalse(Location.isInLocation(context, "loc-wifi"));
    }

    /** A position fix of the phone's network provider, as Android's LocationManager reports it. */
    private void fix(double lat, double lng, float accuracy) {
        // The network provider is used, matching the provider the app listens to in these tests.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp is set from the same clock the app reads, so the fix is not
        // seen as stale.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with Android's
        // LocationManager.
        shadowOf(context.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
    }

    /** Crossing the location's geofence reports the user entering, then leaving it. */
    @Test
    public void geofenceCrossingsReportEnterAndExit() throws Exception {
        // Granted before the geofence client starts, so it can listen for fixes.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn("fence@example.com");
        zone(user, "loc-fence");
        // online comes after zone, so the enter and exit are sent at once, not queued.
        online();
        // The geofence client is started directly, with no boot.
        GeofenceManager.getInstance(context).geofenceClient.start();

        // A fix on the zone centre with 20 m accuracy lies inside the 100 m radius.
        fix(40.4168, -3.7038, 20f);
        until(() -> cloud.state.row("members", "loc-fence/" + user.uid).optBoolean("inside"));
        assertTrue(Location.isInLocation(context, "loc-fence"));

        fix(40.4300, -3.7038, 20f); // about 1.5 km north, an accurate fix
        until(() -> !cloud.state.row("members", "loc-fence/" + user.uid).optBoolean("inside"));
        // The local record of being inside is cleared once the exit is reported.
        assertFalse(Location.isInLocation(context, "loc-fence"));
    }

    /** A geofence exit that Play services sends without the fix that triggered it still reports the user leaving. */
    @Test
    public void geofenceExitWithoutFixReportsExit() throws Exception {
        User user = signIn("nofix@example.com");
        zone(user, "loc-nofix");
        online();
        // The test puts the user inside directly instead of sending a fix.
        GeofenceManager.getInstance(context).enterZonesByUids(Collections.singletonList("loc-nofix"));
        until(() -> cloud.state.row("members", "loc-nofix/" + user.uid).optBoolean("inside"));

        // A broadcast PendingIntent aimed at the app's geofence transitions receiver, the target
        // LocationHost sends transitions to.
        android.app.PendingIntent fences = android.app.PendingIntent.getBroadcast(context, 0,
                new Intent(context, com.sylemex.sentiolibrary.location.GeofenceTransitionsReceiver.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 167772160);
        // An exit for loc-nofix with null where the triggering fix would go.
        LocationHost.sendTransition(context, fences, LocationHost.GEOFENCE_TRANSITION_EXIT, "loc-nofix", null);
        until(() -> !cloud.state.row("members", "loc-nofix/" + user.uid).optBoolean("inside"));
        // The local record clears as well, although no fix came with the exit.
        assertFalse(Location.isInLocation(context, "loc-nofix"));
    }

    /** Unpaid: the card's setup intent stays unconfirmed (Stripe answers unpaid), so no payment method is added. */
    @Test
    public void unconfirmedCardIsNotAdded() throws Exception {
        User user = signIn("unpaid@example.com");
        currentLocation(user, "loc-unpaid", 0);
        protectable("loc-unpaid");
        // Without the test confirmation switched on, as in the other card test.
        PaymentMethodManageActivity screen = paymentsScreen();
        until(() -> screen.findViewById(R.id.layoutAddCard).getVisibility() == View.VISIBLE);
        ((CardInputWidget) screen.findViewById(R.id.cardInputWidget))
                .setCard(new PaymentMethodCreateParams("4000000000000002", 12, 2030, "123"));
        screen.findViewById(R.id.btnAddCard).performClick();
        // The confirmation is started even though payment will not be confirmed.
        Intent confirm = confirmationStarted(screen);
        PaymentAuthWebViewActivity bank = Robolectric.buildActivity(PaymentAuthWebViewActivity.class, confirm).create().get();
        shadowOf(screen).receiveResult(confirm, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        // A cancelled bank result is what makes the screen treat the card as failed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bank).getResultCode());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.state.rows("payment_methods", "loc_uid", "loc-unpaid").isEmpty());
        // The add-card layout stays, so the user can try another card.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAddCard).getVisibility());
    }

    /** Refused codes: a cancelled card or an unknown code scanned shows "invalid code" and opens nothing. */
    @Test
    public void cancelledOrUnknownScannedCodeIsRefused() throws Exception {
        User user = signIn("refused@example.com");
        currentLocation(user, "loc-refused", 0);
        // The card is set to status 2 after creation.
        subscriptionCard("CANCELLED001", null).put("status", 2);
        SubscriptionsListActivity screen = Robolectric.buildActivity(SubscriptionsListActivity.class, hubRow(R.id.rowMainSettingsSubscriptions)).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        for (String code : new String[]{"CANCELLED001", "UNKNOWN00001"}) {
            // Reset so the wait below sees this code's toast, not the one from the previous pass.
            ShadowToast.reset();
            screen.listView.getAdapter().getView(0, null, screen.listView).performClick();
            Intent scan = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", code));
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Subscription invalid code", ShadowToast.getTextOfLatestToast());
            // Nothing was started after the scanner, so no info screen opens for a refused code.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** Location gone: the subscriptions screen opened after its location was dropped shows the empty list. */
    @Test
    public void subscriptionsWithoutLocationShowEmptyList() throws Exception {
        User user = signIn("gone@example.com");
        Location current = currentLocation(user, "loc-gone", 0);
        // The hub row's Intent is taken while the location is still cached.
        Intent row = hubRow(R.id.rowMainSettingsSubscriptions);
        // The location is dropped between the hub's click and the list screen's start.
        current.deleteFromCache(context);
        SubscriptionsListActivity screen = Robolectric.buildActivity(SubscriptionsListActivity.class, row).setup().get();
        until(() -> screen.listView.getAdapter() != null);
        // With no current location the list has no rows, not even the add row.
        assertEquals(0, screen.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutEmptyList).getVisibility());
    }

    /** Signed out: with no API key stored the boot receiver leaves the queue alone. */
    @Test
    public void bootWithoutUserSendsNothing() throws Exception {
        // online is set so the only reason to hold the request is the missing user.
        online();
        ApiRequest queued = new ApiRequest("/api/1.0/location/zone/enter");
        queued.putParam("loc_uid", "loc-none");
        queued.nonce = "DEFAULT_ERROR_HANDLER";
        queued.saveToQueue(context);

        boot();
        // The queued request is still there after boot.
        assertEquals(1, RequestQueue.loadPendingRequests(context).size());
    }

    /** After a missed ping: the service already counts as killed, so the job ends at once without a new wait. */
    @Test
    public void watchdogJobAfterMissedPingEndsAtOnce() throws Exception {
        sharingUserAfterBoot("missed@example.com");
        // commit writes at once, so the job reads the missed ping as soon as it starts.
        context.getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE).edit().putBoolean("ping", false).commit();
        LocationServiceCheckAliveJob job = scheduledJob(3002);
        assertTrue(job.onStartJob(null));
        // The job ends inside onStartJob without looping the main looper.
        assertTrue(shadowOf(job).getIsJobFinished());
        // No task on the main looper is due more than 20 seconds ahead, so no 30-second wait was
        // scheduled.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 20000);
    }

    /** Nothing to bind: a location without widget-capable devices says so and the widget stays unconfigured. */
    @Test
    public void widgetConfigurationWithoutCapableDevicesCloses() throws Exception {
        // Signed in with a location but no devices.
        User user = signIn("nowidget@example.com");
        currentLocation(user, "loc-nowidget", 0);
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        // The configuration is built from the Intent the unconfigured widget's tap starts.
        DeviceWidgetConfigurationActivity screen = Robolectric.buildActivity(DeviceWidgetConfigurationActivity.class, unconfiguredWidgetTap(widgetId)).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null);
        // The notice is an AppCompat AlertDialog, so its positive button is reached through that
        // class.
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes once the notice is dismissed.
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The widget stays unbound in the app's database.
        assertNull(widgetDevice(widgetId));
    }

    /** The user leaves the configuration before the location's devices are read: no notice is shown on the closed screen. */
    @Test
    public void widgetConfigurationLeftEarlyShowsNoNotice() throws Exception {
        User user = signIn("left@example.com");
        currentLocation(user, "loc-left", 0);
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DeviceWidgetLargeProvider.class, R.layout.appwidget_device_large);
        // The screen is started and resumed but not laid out, so the devices may still be loading.
        org.robolectric.android.controller.ActivityController<DeviceWidgetConfigurationActivity> screen = Robolectric.buildActivity(DeviceWidgetConfigurationActivity.class, unconfiguredWidgetTap(widgetId)).create().start().resume();
        // finish comes before pause, stop and destroy, as when the user leaves the screen.
        screen.get().finish();
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        // Loops the main looper for two seconds so a late answer from loading the devices has time
        // to arrive.
        until(() -> System.currentTimeMillis() > end);
        // No dialog was created for the closed screen.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
