// Stand-in for Stripe's PaymentSheetAddPaymentMethodFragment (the Stripe SDK's "add card" page). Its Google Pay
// button does nothing here: no Google Pay.
package com.stripe.android.paymentsheet;

import android.view.View;

import androidx.fragment.app.Fragment;

public class PaymentSheetAddPaymentMethodFragment extends Fragment {
    public static void i(PaymentSheetAddPaymentMethodFragment fragment, View view) {
    }
}
