// Stand-in for Stripe's BasePaymentMethodsListFragment (the Stripe SDK's payment sheet list). Click and dialog
// handlers only: the edit button toggles editing, removal confirmations close the dialog (no payment
// method exists here to remove, see com.stripe.android.Stripe).
package com.stripe.android.paymentsheet;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BasePaymentMethodsListFragment extends Fragment {
    public boolean editing;

    /** Edit button clicked. */
    public static void e(BasePaymentMethodsListFragment fragment, View view) {
        fragment.editing = !fragment.editing;
    }

    /** Removal cancelled. */
    public static void f(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Removal confirmed for a saved method. */
    public static void g(BasePaymentMethodsListFragment fragment, PaymentOptionsAdapter.Item.SavedPaymentMethod item, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
