// Stand-in for Stripe's PaymentMethod: a saved payment method. The stand-in Stripe never attaches
// one (unpaid), so one exists only when a caller builds it.
package com.stripe.android.model;

public final class PaymentMethod {
    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }
}
