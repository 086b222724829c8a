// Stand-in for Stripe's InformationZoneView (the expandable "why"/"help" texts of a 3-D Secure challenge).
package com.stripe.android.stripe3ds2.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class InformationZoneView extends FrameLayout {
    public boolean whyExpanded;
    public boolean expandExpanded;

    public InformationZoneView(Context context) {
        super(context);
    }

    /** "Why" label clicked. */
    public static void b(InformationZoneView view, View clicked) {
        view.whyExpanded = !view.whyExpanded;
    }

    /** "Expand" label clicked. */
    public static void c(InformationZoneView view, View clicked) {
        view.expandExpanded = !view.expandExpanded;
    }
}
