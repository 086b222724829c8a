// Stand-in for Stripe's Android SDK entry point (com.stripe.android.Stripe): billing. No Stripe
// account or network service is used; a setup intent is never confirmed here, so the app sees
// "unpaid": no payment method gets attached. Only a test's own call (setTestConfirmation) may make a
// confirmation succeed.
package com.stripe.android;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.stripe.android.model.ConfirmSetupIntentParams;

public final class Stripe {
    /** Set only by a test: whether confirmSetupIntent succeeds. */
    private static volatile boolean testConfirms = false;

    public final Context context;
    public final String publishableKey;
    /** The last confirmation asked for, and whether it succeeded. */
    public ConfirmSetupIntentParams lastConfirmation;
    public boolean lastConfirmed;

    public Stripe(Context context, String publishableKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publishableKey = publishableKey;
    }

    /** Test hook: lets confirmations succeed (true) or not (false, the default). */
    public static void setTestConfirmation(boolean confirms) {
        testConfirms = confirms;
    }

    /** Confirms a setup intent; here it stays unconfirmed unless a test set otherwise. */
    public void confirmSetupIntent(ComponentActivity activity, ConfirmSetupIntentParams params) {
        lastConfirmation = params;
        lastConfirmed = testConfirms && params != null && params.paymentMethodCreateParams != null;
    }
}
