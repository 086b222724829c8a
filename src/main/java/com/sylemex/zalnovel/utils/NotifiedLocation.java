/*
 * A Location identified by the location uid found in the notification's log record.
 */
package com.sylemex.zalnovel.utils;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;

public final class NotifiedLocation extends Location {
    public NotifiedLocation(PushNotification notification) {
        this.uid = notification.log.locationUid;
    }
}
