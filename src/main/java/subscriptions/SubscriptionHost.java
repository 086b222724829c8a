package subscriptions;

/** A screen that runs subscription work (the subscription list and the subscription info screens). */
public interface SubscriptionHost {
}
