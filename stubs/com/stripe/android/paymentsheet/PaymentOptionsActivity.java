// Stand-in for Stripe's PaymentOptionsActivity (the Stripe SDK's payment option picker). Its continue button closes
// it with no option chosen (unpaid).
package com.stripe.android.paymentsheet;

import android.app.Activity;
import android.view.View;

import com.stripe.android.paymentsheet.ui.BaseSheetActivity;

public class PaymentOptionsActivity extends BaseSheetActivity {
    public static void o(PaymentOptionsActivity activity, View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
