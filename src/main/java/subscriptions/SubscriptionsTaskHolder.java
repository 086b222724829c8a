package subscriptions;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity;

import app.location.ZalnovelRepository;
import subscription.SubscriptionsListView;

/**
 * Presenter of the subscription list screen: the screen, the repository the scanned codes are
 * looked up with, and the current location new subscriptions are tied to.
 */
public final class SubscriptionsTaskHolder {
    public final SubscriptionsListActivity activity;
    public final SubscriptionsListView view;
    public final SubscriptionHost host;
    public final ZalnovelRepository loader;
    public final Location location;

    public SubscriptionsTaskHolder(SubscriptionsListActivity activity) {
        this.activity = activity;
        // The same screen object also fills the view and host roles.
        this.view = activity;
        this.host = activity;
        this.loader = new ZalnovelRepository();
        // Read once here; a location chosen later is not seen by this holder.
        this.location = Location.getLocation(activity);
    }
}
