// Stand-in for Stripe's Android SDK entry point (com.stripe.android.Stripe): billing. No Stripe
// account or network service is used; a setup intent is never confirmed here, so the app sees
// "unpaid": no payment method gets attached. Only a test's own call (setTestConfirmation) may make a
// confirmation succeed.
package com.stripe.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.view.PaymentAuthWebViewActivity;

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

    /** Request code of the setup-intent confirmation result (StripePaymentController.SETUP_REQUEST_CODE). */
    public static final int SETUP_REQUEST_CODE = 50001;

    /**
     * Confirms a setup intent; here it stays unconfirmed unless a test set otherwise. As with the
     * SDK, the outcome comes back to the activity's onActivityResult under SETUP_REQUEST_CODE.
     */
    public void confirmSetupIntent(ComponentActivity activity, ConfirmSetupIntentParams params) {
        lastConfirmation = params;
        lastConfirmed = testConfirms && params != null && params.paymentMethodCreateParams != null;
        Intent intent = new Intent(activity, PaymentAuthWebViewActivity.class);
        intent.putExtra("client_secret", params != null ? params.clientSecret : null);
        intent.putExtra("confirmed", lastConfirmed);
        // The SDK may be called from a worker thread; the screen is started on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> activity.startActivityForResult(intent, SETUP_REQUEST_CODE));
    }
}
