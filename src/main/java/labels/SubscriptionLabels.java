/*
 * Turns the numeric subscription type and status codes into localized display strings; each method
 * maps its known codes to fixed string resources and falls back to a generic text for any other
 * value, and getStatusLabel can wrap its chosen label in a second "until" text that also carries
 * an end date.
 */
package labels;

import android.content.Context;

import com.sylemex.zalnovel.R;

/** Display texts of a subscription's type and status (AccessCode.type / AccessCode.status). */
public final class SubscriptionLabels {
    private SubscriptionLabels() {
    }

    /** Type 1 is a device subscription, 2 a location subscription. */
    public static String getTypeLabel(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.subscription_type_device);
            case 2:
                return context.getString(R.string.subscription_type_location);
            default:
                // Unknown types still show their number, formatted into the generic resource; for
                // example, type 7 gives the "other" text filled in with 7.
                return context.getString(R.string.subscription_type_other, type);
        }
    }

    /** Status 1 active, 2 not activated, 3 cancelled, 4 expired; withEnd adds the end date when known. */
    public static String getStatusLabel(Context context, int status, String end, boolean withEnd) {
        String label;
        switch (status) {
            case 1:
                label = context.getString(R.string.subscription_status_active);
                break;
            case 2:
                label = context.getString(R.string.subscription_status_not_activated);
                break;
            case 3:
                label = context.getString(R.string.subscription_status_cancelled);
                break;
            case 4:
                label = context.getString(R.string.subscription_status_expired);
                break;
            default:
                label = context.getString(R.string.subscription_status_unknown);
                break;
        }
        // The end date is added only when withEnd is true and end is non-empty; a null or "" end
        // keeps the bare label, so status 3 with end "" shows just the cancelled text.
        if (withEnd && end != null && !end.isEmpty()) {
            label = context.getString(R.string.subscription_status_until, label, end);
        }
        return label;
    }
}
