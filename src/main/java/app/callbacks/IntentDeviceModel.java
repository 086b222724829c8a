/*
 * Builds a PushNotification whose state is restored from the given Intent through
 * restoreFromIntent.
 */
package app.callbacks;

import android.content.Intent;

import com.sylemex.sentiolibrary.models.PushNotification;

public final class IntentDeviceModel extends PushNotification {
    public IntentDeviceModel(Intent intent) {
        restoreFromIntent(intent);
    }
}
