// Stand-in for Stripe's ThreeDS2WebViewClient (the web client of an HTML 3-D Secure challenge); only its listener.
package com.stripe.android.stripe3ds2.views;

import android.webkit.WebViewClient;

public class ThreeDS2WebViewClient extends WebViewClient {
    public interface OnHtmlSubmitListener {
        void onHtmlSubmit(String data);
    }
}
