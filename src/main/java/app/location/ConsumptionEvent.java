/*
 * Push notification whose fields are restored from the given Intent when it is constructed.
 */
package app.location;

import android.content.Intent;

import com.sylemex.sentiolibrary.models.PushNotification;

public final class ConsumptionEvent extends PushNotification {
    public ConsumptionEvent(Intent intent) {
        restoreFromIntent(intent);
    }
}
