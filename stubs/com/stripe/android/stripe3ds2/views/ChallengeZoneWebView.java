// Stand-in for Stripe's ChallengeZoneWebView (the HTML 3-D Secure challenge view). Keeps what the form submitted.
package com.stripe.android.stripe3ds2.views;

import android.content.Context;
import android.widget.FrameLayout;

public class ChallengeZoneWebView extends FrameLayout {
    public String userEntry = "";

    public ChallengeZoneWebView(Context context) {
        super(context);
    }

    public static void a(ChallengeZoneWebView view, String data) {
        view.userEntry = data != null ? data : "";
    }
}
