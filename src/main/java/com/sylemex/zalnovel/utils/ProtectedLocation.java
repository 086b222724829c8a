/*
 * A Location built from the location uid in a push notification's log, with its protect flag set
 * to true.
 */
package com.sylemex.zalnovel.utils;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;

public final class ProtectedLocation extends Location {
    public ProtectedLocation(PushNotification notification) {
        this.uid = notification.log.locationUid;
        this.protect = Boolean.TRUE;
    }
}
