// Stand-in for Stripe's CardInputWidget: the card entry view. A plain view holding no card until a
// caller sets one; with no card entered it answers null, like Stripe's widget with an invalid card.
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

public final class CardInputWidget extends FrameLayout {
    private PaymentMethodCreateParams card;

    public CardInputWidget(Context context) {
        super(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCard(PaymentMethodCreateParams card) {
        this.card = card;
    }

    /**
     * The card is not validated here, unlike in Stripe's widget.
     */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        return card;
    }
}
