package subscriptions;

import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;

import app.data.AccessCode;
import subscription.SubscriptionInfoView;

/**
 * What the subscription info screen shows and edits, read from its intent: "subscription" (the
 * AccessCode), "mode" (1 add, 2 update, 3 view) and "location_hidden". The device, room and location
 * are looked up locally from the subscription's uids.
 */
public final class SubscriptionInfoState {
    /** AccessCode.status values. */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_EXPIRED = 4;

    public final SubscriptionInfoView activity;
    public final SubscriptionInfoView view;
    public final SubscriptionActions actions = new SubscriptionActions();
    public AccessCode subscription;
    public Device device;
    public Location location;
    public Room room;
    public final int mode;
    public final boolean locationHidden;

    public SubscriptionInfoState(SubscriptionInfoActivity activity) {
        this.activity = activity;
        this.view = activity;
        Intent intent = activity.getIntent();
        // A missing mode defaults to 3, view only.
        this.mode = intent.getIntExtra("mode", 3);
        this.locationHidden = intent.getBooleanExtra("location_hidden", false);
        AccessCode code = intent.getParcelableExtra("subscription");
        // Without the extra a new AccessCode stands in, so subscription is not null once
        // constructed.
        this.subscription = code != null ? code : new AccessCode();
        Context context = activity.getApplicationContext();
        if (this.subscription.deviceUid != null) {
            this.device = Device.getDevice(context, this.subscription.deviceUid);
            // The room is looked up through the device's roomUid, so it stays null when the device
            // is not stored locally.
            if (this.device != null) {
                this.room = Room.getByUid(context, this.device.roomUid);
            }
        }
        if (this.subscription.locationUid != null) {
            this.location = Location.getLocation(context, this.subscription.locationUid);
        }
    }

    public final boolean isExpiredOrCancelled() {
        // Status 1 and 2 count as usable; 3 and 4 do not, and any other value counts as usable
        // too.
        return subscription != null && (subscription.status == STATUS_EXPIRED || subscription.status == STATUS_CANCELLED);
    }

    /** A subscription not yet in use (or in use on a device) is applied to a device. */
    public final boolean canDeactivate() {
        return subscription != null && !isExpiredOrCancelled();
    }

    /** The device may be changed while adding, or while updating an active subscription. */
    public final boolean canUpdate() {
        // Mode 3 never allows changes; mode 2 only while the subscription is neither expired nor
        // cancelled.
        return mode == 1 || (mode == 2 && canDeactivate());
    }

    /** Saving needs a device for a device subscription, or a location for an expired/cancelled one. */
    public final boolean canSave() {
        if (subscription == null || subscription.code == null) {
            return false;
        }
        // A usable subscription needs a device; an expired or cancelled one only a location.
        if (canDeactivate()) {
            return device != null;
        }
        return location != null;
    }
}
