// Stand-in for Stripe's DeletePaymentMethodDialogFactory (the Stripe SDK's "remove card?" dialog). Confirm and cancel
// close the dialog; no payment method exists here to detach (see com.stripe.android.Stripe).
package com.stripe.android.view;

import android.content.DialogInterface;

import com.stripe.android.model.PaymentMethod;

public class DeletePaymentMethodDialogFactory {
    public PaymentMethod lastRemoved;

    /** Remove confirmed. */
    public static void b(DeletePaymentMethodDialogFactory factory, PaymentMethod paymentMethod, DialogInterface dialog, int which) {
        factory.lastRemoved = paymentMethod;
        dialog.dismiss();
    }

    /** Remove cancelled. */
    public static void c(DeletePaymentMethodDialogFactory factory, PaymentMethod paymentMethod, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
