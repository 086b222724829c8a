// Stand-in for Stripe's AddPaymentMethodListAdapter (the Stripe SDK's "add payment method" list). Keeps which row
// was clicked.
package com.stripe.android.view;

import android.view.View;

public class AddPaymentMethodListAdapter {
    public Object selectedHolder;

    public static void a(AddPaymentMethodListAdapter adapter, Object viewHolder, View view) {
        adapter.selectedHolder = viewHolder;
    }
}
