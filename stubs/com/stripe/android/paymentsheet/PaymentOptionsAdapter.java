// Stand-in for Stripe's PaymentOptionsAdapter (the Stripe SDK's saved payment method list). Only the item type the
// app's code names is kept.
package com.stripe.android.paymentsheet;

import com.stripe.android.model.PaymentMethod;

public final class PaymentOptionsAdapter {
    public static abstract class Item {
        public static final class SavedPaymentMethod extends Item {
            public final PaymentMethod paymentMethod;

            public SavedPaymentMethod(PaymentMethod paymentMethod) {
                this.paymentMethod = paymentMethod;
            }
        }
    }
}
