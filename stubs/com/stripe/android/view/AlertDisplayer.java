// Stand-in for Stripe's AlertDisplayer (the Stripe SDK's error alert). Its OK button closes the alert.
package com.stripe.android.view;

import android.content.DialogInterface;

public interface AlertDisplayer {
    final class DefaultAlertDisplayer implements AlertDisplayer {
        public static void a(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
