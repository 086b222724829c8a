/*
 * A Location whose uid is copied from the location uid in a push notification's log.
 */
package com.sylemex.zalnovel.utils;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;

public final class AlertLocation extends Location {
    public AlertLocation(PushNotification notification) {
        this.uid = notification.log.locationUid;
    }
}
