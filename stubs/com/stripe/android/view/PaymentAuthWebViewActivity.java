// Stand-in for Stripe's payment authentication screen (PaymentAuthWebViewActivity, where the card's
// bank confirms a setup intent). No Stripe service or bank is reachable here: the screen closes at
// once and answers under StripePaymentController.SETUP_REQUEST_CODE; the setup intent stays
// unconfirmed (RESULT_CANCELED) unless a test's own call made Stripe confirm it
// (Stripe.setTestConfirmation), then RESULT_OK. Extras: "client_secret", "confirmed".
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentAuthWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        boolean confirmed = request.getBooleanExtra("confirmed", false);
        Intent result = new Intent();
        result.putExtra("client_secret", request.getStringExtra("client_secret"));
        result.putExtra("confirmed", confirmed);
        setResult(confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        finish();
    }
}
