/*
 * Turns a push notification into a Location by copying the location uid from its log.
 */
package com.sylemex.zalnovel.utils;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;

public final class NotificationLocation extends Location {
    public NotificationLocation(PushNotification notification) {
        this.uid = notification.log.locationUid;
    }
}
