// Stand-in for Stripe's PaymentSheetActivity (the Stripe SDK's payment sheet). Its buy and Google Pay buttons end
// the sheet unpaid (RESULT_CANCELED): no payment goes through here.
package com.stripe.android.paymentsheet;

import android.app.Activity;
import android.view.View;

import com.stripe.android.paymentsheet.ui.BaseSheetActivity;

public class PaymentSheetActivity extends BaseSheetActivity {
    /** Google Pay button. */
    public static void u(PaymentSheetActivity activity, View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /** Buy button. */
    public static void p(PaymentSheetActivity activity, View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
