package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.location.LocationMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the platform part: 15.10 (receive a push notification, open what it tells of), 11.3 (from a push). */
public class PlatformJobsTest extends AppTestBase {

    /** Job 15.10: a push message reaching ZalnovelFCMService is shown in the notification area. */
    @Test
    public void pushMessageIsShownAsNotification() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent push = new Intent(context, ZalnovelFCMService.class);
        push.putExtra("data", "{\"action\":0,\"alert\":\"Front door opened\"}");
        Robolectric.buildService(ZalnovelFCMService.class, push).create().startCommand(0, 1);
        until(() -> !shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        Notification shown = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Front door opened", shadowOf(shown).getContentText().toString());
    }

    /** Job 11.3: tapping the push of the current location's protection turned off opens home, which shows the location's log. */
    @Test
    public void protectionPushOpensLocationLog() throws Exception {
        currentLocation(signIn("pat@example.com"), "loc-p", 0);
        LocationMainActivity home = tapPush("{\"action\":301,\"alert\":\"Protection off\",\"log_data\":{\"location_uid\":\"loc-p\"}}");
        until(() -> opened(home, com.sylemex.zalnovel.location.LocationLogsActivity.class) != null);
    }

    /** Job 15.10: tapping a device's push opens home on the device's location, which opens the device's screen. */
    @Test
    public void devicePushOpensDevice() throws Exception {
        currentLocation(signIn("pia@example.com"), "loc-p", 0);
        String door = "{\"uid\":\"DOOR1\",\"type\":1,\"loc_uid\":\"loc-p\",\"desc\":\"Front door\",\"status\":1}";
        LocationMainActivity home = tapPush("{\"action\":300,\"alert\":\"Front door opened\",\"log_data\":{\"device_data\":" + door + "}}");
        Intent[] device = new Intent[1];
        until(() -> (device[0] = opened(home, com.sylemex.zalnovel.devices.DeviceInfoActivity.class)) != null);
        assertEquals("DOOR1", ((com.sylemex.sentiolibrary.models.Device) device[0].getParcelableExtra("device")).uid);
    }

    /** The push reaches ZalnovelFCMService; its notification is tapped: the home screen it opens. */
    private LocationMainActivity tapPush(String data) {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildService(ZalnovelFCMService.class, new Intent(context, ZalnovelFCMService.class).putExtra("data", data))
                .create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(LocationMainActivity.class, tapped).setup().get();
    }

    /** The next screen the activity started, if it is of this class. */
    private static Intent opened(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()) ? next : null;
    }
}
