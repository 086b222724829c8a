/*
 * Drives the platform features through their real screens under Robolectric. Push payloads handed
 * to ZalnovelFCMService become notifications, and the intent saved in a notification's tap is
 * replayed into LocationMainActivity. The help screens' web view is checked for its JavaScript
 * bridge, its error page and where its links open, and the superuser Bluetooth stress test and the
 * developer switch are worked from the settings hub. Each screen is built from the intent the
 * previous one started, read back from the shadow's started-activity queue, so every test follows
 * the path a user's taps would take. Stress test controllers are closed in finally blocks.
 */
package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.User;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.extra.ZalnovelBluetoothTestActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeveloperSettingsActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.user.ZalnovelHelpActivity;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import com.sylemex.zalnovel.location.LocationMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the platform part: 15.10 (receive a push notification, open what it tells of), 11.3 (from a push), 14.3/18.2 (help pages), 19.3 and 19.6 (developer tools). */
public class PlatformJobsTest extends AppTestBase {

    /** A push message reaching ZalnovelFCMService is shown in the notification area. */
    @Test
    public void pushMessageIsShownAsNotification() {
        // Granting POST_NOTIFICATIONS first means the notification check below does not depend on
        // a runtime permission the test never asks for.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent push = new Intent(context, ZalnovelFCMService.class);
        // The payload is a JSON string in the "data" extra; its alert text is what the content
        // text assertion below compares against.
        push.putExtra("data", "{\"action\":0,\"alert\":\"Front door opened\"}");
        // create() followed by startCommand(0, 1) runs the service as the system would for one
        // start request, with flags 0 and start id 1.
        Robolectric.buildService(ZalnovelFCMService.class, push).create().startCommand(0, 1);
        // The condition passes once the shadow NotificationManager lists at least one
        // notification, so the first one can then be read.
        until(() -> !shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        Notification shown = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Front door opened", shadowOf(shown).getContentText().toString());
    }

    /** Tapping the push of the current location's protection turned off opens home, which shows the location's log. */
    @Test
    public void protectionPushOpensLocationLog() throws Exception {
        currentLocation(signIn("pat@example.com"), "loc-p", 0);
        // The log_data names loc-p, the location made current just above, so home can match the
        // push to it.
        LocationMainActivity home = tapPush("{\"action\":301,\"alert\":\"Protection off\",\"log_data\":{\"location_uid\":\"loc-p\"}}");
        until(() -> opened(home, com.sylemex.zalnovel.location.LocationLogsActivity.class) != null);
    }

    /** Tapping a device's push opens home on the device's location, which opens the device's screen. */
    @Test
    public void devicePushOpensDevice() throws Exception {
        currentLocation(signIn("pia@example.com"), "loc-p", 0);
        String door = "{\"uid\":\"DOOR1\",\"type\":1,\"loc_uid\":\"loc-p\",\"desc\":\"Front door\",\"status\":1}";
        // The device JSON is nested under log_data.device_data, and its loc_uid matches the
        // current location.
        LocationMainActivity home = tapPush("{\"action\":300,\"alert\":\"Front door opened\",\"log_data\":{\"device_data\":" + door + "}}");
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        Intent[] device = new Intent[1];
        until(() -> (device[0] = opened(home, com.sylemex.zalnovel.devices.DeviceInfoActivity.class)) != null);
        // The device travels as a Parcelable extra named "device"; its uid shows that the push's
        // own device was opened.
        assertEquals("DOOR1", ((com.sylemex.sentiolibrary.models.Device) device[0].getParcelableExtra("device")).uid);
    }

    /** The push reaches ZalnovelFCMService; its notification is tapped: the home screen it opens. */
    private LocationMainActivity tapPush(String data) {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildService(ZalnovelFCMService.class, new Intent(context, ZalnovelFCMService.class).putExtra("data", data))
                .create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // contentIntent is a PendingIntent; its shadow returns the saved Intent that a tap would
        // deliver, and home is built from that intent.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(LocationMainActivity.class, tapped).setup().get();
    }

    /** The next screen the activity started, if it is of this class. */
    private static Intent opened(android.app.Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call uses up one start:
        // repeated calls inside a wait look at successive starts, and a start of another class is
        // dropped.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An implicit intent has no component, so it counts as no match instead of being
        // dereferenced.
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /** The troubleshooting page the help menu opens is on the app's server and gets the bridge; the widget help and the error page ship with the app. */
    @Test
    public void helpPagesOpenWithTheirBridge() throws Exception {
        currentLocation(signIn("pages@example.com"), "loc-pages", 0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        // batteryOptimization starts ZalnovelHelpActivity with the page address in the "url"
        // extra, which both the web screen and the HTTP check below read.
        help.batteryOptimization(new View(help));
        Intent open = shadowOf(help).getNextStartedActivity();
        ZalnovelHelpActivity web = Robolectric.buildActivity(ZalnovelHelpActivity.class, open).setup().get();
        // The bridge is registered under the name "everou"; the page's script calls it as
        // everou.startEverouAppSettings(), which the fetched body is checked for.
        assertNotNull(shadowOf(web.webView).getJavascriptInterface("everou"));
        // This opens a real connection to the page address, so the test needs network access and
        // expects HTTP 200.
        HttpURLConnection page = (HttpURLConnection) new URL(open.getStringExtra("url")).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; try-with-resources closes the scanner and its stream.
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("everou.startEverouAppSettings()"));
        }

        // WebResourceRequest is an interface, so a dynamic proxy implements it: getUrl returns the
        // page address, isForMainFrame answers true, every other boolean method false, and all
        // other methods null.
        WebResourceRequest failed = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? android.net.Uri.parse(open.getStringExtra("url"))
                        : method.getReturnType() == boolean.class ? method.getName().equals("isForMainFrame") : null);
        // The anonymous WebResourceError reports a host lookup failure on the main frame, which
        // should make the client switch to the bundled error page.
        web.webViewClient.onReceivedError(web.webView, failed, new android.webkit.WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        String errorPage = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/help_error.html", errorPage);
        // open throws if an asset is not packaged, so opening and closing each one shows that both
        // pages ship with the app.
        for (String asset : new String[]{"help_error.html", "widget_config.html"}) {
            context.getAssets().open(asset).close();
        }
    }

    /** An image of the troubleshooting page that fails leaves the page shown; its links to the help site stay in the app, others open in the browser. */
    @Test
    public void helpPageKeepsItsPageAndOpensOtherSitesOutside() throws Exception {
        currentLocation(signIn("links@example.com"), "loc-links", 0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, hubRow(R.id.rowMainSettingsHelp)).setup().get();
        help.batteryOptimization(new View(help));
        Intent open = shadowOf(help).getNextStartedActivity();
        ZalnovelHelpActivity web = Robolectric.buildActivity(ZalnovelHelpActivity.class, open).setup().get();
        // Here every boolean method, isForMainFrame included, answers false and getUrl gives null,
        // so the failure looks like one of the page's resources, such as an image.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // The error object is null; when the request is not for the main frame the client must not
        // replace the page, so the last loaded URL is still the help page.
        web.webViewClient.onReceivedError(web.webView, image, null);
        assertEquals(open.getStringExtra("url"), shadowOf(web.webView).getLastLoadedUrl());

        // false means the WebView loads the link itself, so pages under the app's api_url stay
        // inside the app.
        assertTrue(!web.webViewClient.shouldOverrideUrlLoading(web.webView, help.getString(R.string.api_url) + "/help/battery.html"));
        // true means the client took the link over, here by starting an activity whose data string
        // is the link, as the next assertion reads.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, "https://example.org/phones"));
        assertEquals("https://example.org/phones", shadowOf(web).getNextStartedActivity().getDataString());
    }

    /** The stress test's order dialog offers the orders the test runs; the default one (0x1A) starts a test for the device picked. */
    @Test
    public void bleStressTestStartsTheChosenOrder() throws Exception {
        User user = signIn("stress@example.com");
        currentLocation(user, "loc-stress", 0);
        // The plug is put in the cloud devices table and then fetched through DeviceManager, so
        // the Device returned as the picker's result is built the way the app builds it.
        cloud.state.table("devices").put("D-STRESS", new JSONObject().put("uid", "D-STRESS").put("type", 12).put("loc_uid", "loc-stress")
                .put("bluetooth_id", "AABBCC0000C1").put("desc", "Plug").put("status", 0));
        Device plug = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-STRESS"));
        user.superuser = true; // the hub's superuser tools hold the stress test's button
        user.save(context);
        Activity tools = Robolectric.buildActivity(com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class,
                hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
        java.util.ArrayList<View> button = new java.util.ArrayList<>();
        // The stress test button is found by its label text across the whole decor view, not by
        // id.
        tools.getWindow().getDecorView().findViewsWithText(button, context.getString(R.string.onclick_multi_bt_stress_test), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        ActivityController<ZalnovelBluetoothTestActivity> controller = Robolectric.buildActivity(ZalnovelBluetoothTestActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup();
        ZalnovelBluetoothTestActivity screen = controller.get();
        try {
            // selectDevice starts a picker for a result; receiveResult replies with the plug under
            // "selected_device", after which the screen shows its order dialog.
            screen.selectDevice(new View(screen));
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_device", plug));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etDelayBetweenTests)).setText("60");
            ((EditText) dialog.findViewById(R.id.etDisableActionsTime)).setText("5");
            ((RadioButton) dialog.findViewById(R.id.btnAutoconnectDisabled)).setChecked(true);
            // The order spinner offers exactly two entries; its default selection is kept.
            assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinnerBleOrder)).getCount());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the positive click posted, so the new test is
            // in the list before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, screen.tests.size());
            // The label pairs the order in hex with the disable-actions time typed above, 5
            // seconds; 0x1A is 26, the action value checked next.
            assertTrue(screen.tests.get(0).label.contains("0x1A (5s)"));
            assertEquals(26, screen.tests.get(0).order.action);
        } finally {
            // Closing in finally takes the screen through pause, stop and destroy even when an
            // assertion fails.
            controller.pause().stop().destroy();
        }
    }

    /** The stress test screen, opened from the superuser tools, running the default order (0x1A) on a plug with this delay and autoconnect choice. */
    private ActivityController<ZalnovelBluetoothTestActivity> stressTestRunning(String delay, int autoconnectButton) throws Exception {
        // Repeats the path of the test above up to the dialog's confirmation, leaving the delay
        // and the autoconnect button to the caller; the caller owns the returned controller and
        // must destroy it.
        User user = signIn("stress@example.com");
        currentLocation(user, "loc-stress", 0);
        cloud.state.table("devices").put("D-STRESS", new JSONObject().put("uid", "D-STRESS").put("type", 12).put("loc_uid", "loc-stress")
                .put("bluetooth_id", "AABBCC0000C1").put("desc", "Plug").put("status", 0));
        Device plug = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-STRESS"));
        user.superuser = true;
        user.save(context);
        Activity tools = Robolectric.buildActivity(com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class,
                hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
        java.util.ArrayList<View> button = new java.util.ArrayList<>();
        tools.getWindow().getDecorView().findViewsWithText(button, context.getString(R.string.onclick_multi_bt_stress_test), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        ActivityController<ZalnovelBluetoothTestActivity> controller = Robolectric.buildActivity(ZalnovelBluetoothTestActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup();
        ZalnovelBluetoothTestActivity screen = controller.get();
        screen.selectDevice(new View(screen));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_device", plug));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDelayBetweenTests)).setText(delay);
        ((EditText) dialog.findViewById(R.id.etDisableActionsTime)).setText("5");
        ((RadioButton) dialog.findViewById(autoconnectButton)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A test started with autoconnect on shows it in its row. */
    @Test
    public void bleStressTestRowShowsAutoconnect() throws Exception {
        ActivityController<ZalnovelBluetoothTestActivity> controller = stressTestRunning("60", R.id.btnAutoconnectEnabled);
        ZalnovelBluetoothTestActivity screen = controller.get();
        try {
            // getView with a null convertView inflates and binds row 0 directly, without laying
            // out the list.
            View row = screen.listView.getAdapter().getView(0, null, screen.listView);
            assertEquals("Autoconnect: Yes", ((TextView) row.findViewById(R.id.tvAutoconnect)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Stopping a test from its row, while it waits for the device's answer, removes the test and ends its thread. */
    @Test
    public void bleStressTestStopEndsItsThread() throws Exception {
        // No delay between tests lets the worker send its order right away and then wait for the
        // answer, the state the stop has to interrupt.
        ActivityController<ZalnovelBluetoothTestActivity> controller = stressTestRunning("0", R.id.btnAutoconnectEnabled);
        ZalnovelBluetoothTestActivity screen = controller.get();
        try {
            ZalnovelBluetoothTestActivity.BleTestTask task = screen.tests.get(0);
            until(() -> task.workerThread.getState() == Thread.State.WAITING); // the order is out, its answer awaited
            // The stop button is on the row built by getView; its click asks for confirmation in a
            // platform AlertDialog, which the next line accepts.
            screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(R.id.btnStop).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> screen.tests.isEmpty());
            // join waits at most 5 seconds, so a thread that does not end fails the next assertion
            // instead of hanging the test.
            task.workerThread.join(5000);
            assertTrue(!task.workerThread.isAlive());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The developer switch is kept in the signed-in user's preferences, also after the app restarts. */
    @Test
    public void developerSwitchIsKeptForTheUser() throws Exception {
        User user = signIn("dev@example.com");
        user.superuser = true; // the row is shown to superusers only
        user.save(context);
        currentLocation(user, "loc-dev", 0);
        // The static userUid is cleared first, so only the application's onCreate can set it
        // again.
        ZalnovelAPP.userUid = null;
        ((ZalnovelAPP) context).onCreate(); // the app process starts again with the user signed in
        // hubRow must name the developer screen, which shows that the row is still offered to the
        // superuser after the restart.
        Intent started = hubRow(R.id.rowMainSettingsDeveloper);
        assertEquals(ZalnovelDeveloperSettingsActivity.class.getName(), started.getComponent().getClassName());
        ZalnovelDeveloperSettingsActivity screen = Robolectric.buildActivity(ZalnovelDeveloperSettingsActivity.class, started).setup().get();
        Switch ble = screen.findViewById(R.id.swBle);
        // The switch is marked pressed before its state changes, as a touch would leave it.
        ble.setPressed(true);
        ble.setChecked(true);
        // The flag is kept in the SharedPreferences file named after the user's uid, so it belongs
        // to this user alone.
        assertTrue(context.getSharedPreferences(user.uid, Context.MODE_PRIVATE).getBoolean("", false));
        // A freshly built developer screen reads the stored flag, so its switch starts checked.
        assertTrue(((Switch) Robolectric.buildActivity(ZalnovelDeveloperSettingsActivity.class, hubRow(R.id.rowMainSettingsDeveloper)).setup().get()
                .findViewById(R.id.swBle)).isChecked());
    }
}
