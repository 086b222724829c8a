// Stand-in for Stripe's StripeGooglePayActivity (the Stripe SDK's Google Pay screen). No Google Pay here: a
// payment-data result ends the screen as cancelled, nothing is paid.
package com.stripe.android.googlepaylauncher;

import android.app.Activity;

import org.json.JSONObject;

public class StripeGooglePayActivity extends Activity {
    /** The payment-data task completed: finishes unpaid (RESULT_CANCELED). */
    public static void f(StripeGooglePayActivity activity, JSONObject paymentData, Object task) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
