// Stand-in for Stripe's PaymentMethodsAdapter (the Stripe SDK's payment method list). Records the last row/action
// clicked; no payment method is attached or removed here (see com.stripe.android.Stripe).
package com.stripe.android.view;

import android.view.View;

public class PaymentMethodsAdapter {
    public String lastAction;
    public Object selectedHolder;

    /** "Add card" row clicked. */
    public static void a(PaymentMethodsAdapter adapter, View view) {
        adapter.lastAction = "add_card";
    }

    /** "Add FPX" row clicked. */
    public static void b(PaymentMethodsAdapter adapter, View view) {
        adapter.lastAction = "add_fpx";
    }

    /** Google Pay row clicked. */
    public static void d(PaymentMethodsAdapter adapter, View view) {
        adapter.lastAction = "google_pay";
    }

    /** A payment method row clicked. */
    public static void e(PaymentMethodsAdapter adapter, Object viewHolder, View view) {
        adapter.lastAction = "select";
        adapter.selectedHolder = viewHolder;
    }
}
