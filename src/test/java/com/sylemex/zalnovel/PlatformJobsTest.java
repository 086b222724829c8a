package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the platform part: 15.10 (receive a push notification). */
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
}
