package subscription;

import java.util.ArrayList;

import subscriptions.SubscriptionHost;

/** The subscription list screen: shows the subscriptions (null or empty shows the empty layout). */
public interface SubscriptionsListView extends SubscriptionHost {
    /**
     * Raw list type; the list adapter copies it and treats null as empty.
     */
    void showSubscriptions(ArrayList subscriptions);
}
