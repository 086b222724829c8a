package subscription;

import subscriptions.SubscriptionHost;

/** The subscription info screen as its state sees it: it redraws itself from the state. */
public interface SubscriptionInfoView extends SubscriptionHost {
    /**
     * Called from a task posted to the main thread.
     */
    void updateUi();
}
