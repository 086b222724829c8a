// Stand-in for Stripe's DefaultGooglePayRepository (Google Pay readiness check inside the Stripe SDK). No Google Pay
// here: the readiness answer is always "not ready", whatever the task result says.
package com.stripe.android.googlepaylauncher;

public final class DefaultGooglePayRepository {
    /** The last readiness answer: never ready here. */
    public boolean ready = false;

    /** The readiness task's completion (pending flow, task result): stays not ready. */
    public static void a(DefaultGooglePayRepository repository, Object pendingFlow, Object taskResult) {
        repository.ready = false;
    }
}
