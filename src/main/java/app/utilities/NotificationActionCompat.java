package app.utilities;

import android.app.Notification;

/**
 * Sets the semantic action of a notification action builder.
 */
public final class NotificationActionCompat {
    /**
     * Only available from API 28, so callers must check the version first.
     */
    public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
