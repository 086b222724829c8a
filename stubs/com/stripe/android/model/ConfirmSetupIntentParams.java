// Stand-in for Stripe's ConfirmSetupIntentParams: which setup intent to confirm with which payment
// method (plain value class). See com.stripe.android.Stripe: confirmations do not succeed here.
package com.stripe.android.model;

public final class ConfirmSetupIntentParams {
    public final PaymentMethodCreateParams paymentMethodCreateParams;
    public final String clientSecret;

    private ConfirmSetupIntentParams(PaymentMethodCreateParams params, String clientSecret) {
        this.paymentMethodCreateParams = params;
        this.clientSecret = clientSecret;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams params, String clientSecret) {
        return new ConfirmSetupIntentParams(params, clientSecret);
    }
}
