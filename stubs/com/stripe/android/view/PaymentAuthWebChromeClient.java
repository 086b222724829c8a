// Stand-in for Stripe's PaymentAuthWebChromeClient (the web client of Stripe's payment authentication page): its
// JavaScript confirm dialog's buttons confirm or cancel the page's JsResult.
package com.stripe.android.view;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

public class PaymentAuthWebChromeClient extends WebChromeClient {
    public static void a(JsResult result, DialogInterface dialog, int which) {
        result.confirm();
    }

    public static void b(JsResult result, DialogInterface dialog, int which) {
        result.cancel();
    }
}
