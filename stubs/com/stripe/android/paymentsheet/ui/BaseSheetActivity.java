// Stand-in for Stripe's BaseSheetActivity (the Stripe SDK's payment sheet screen base). Its buttons
// close the sheet unpaid (RESULT_CANCELED).
package com.stripe.android.paymentsheet.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class BaseSheetActivity extends AppCompatActivity {
    /** Scrim/background clicked. */
    public static void i(BaseSheetActivity activity, View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /** Close clicked. */
    public static void l(BaseSheetActivity activity, View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
