// Stand-in for Stripe's ShippingMethodAdapter (the Stripe SDK's shipping method list). Keeps the selected row.
package com.stripe.android.view;

import android.view.View;

public class ShippingMethodAdapter {
    public int selectedIndex = -1;

    public static class ShippingMethodViewHolder {
        public int position;
    }

    public static void a(ShippingMethodAdapter adapter, ShippingMethodViewHolder holder, View view) {
        adapter.selectedIndex = holder.position;
    }
}
