/*
 * Shows the maximum-payment-methods error on the activity, cast to PaymentMethodManageActivity.
 * The switch has only a default branch, so every mode does this.
 */
package app.location;

import com.sylemex.zalnovel.location.PaymentMethodManageActivity;

public final class PaymentMethodRefreshRunnable implements Runnable {

    public final int mode;

    public final Marker activity;

    public PaymentMethodRefreshRunnable(Marker activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                ((PaymentMethodManageActivity) activity).showMaxPaymentMethodsError();
                break;
        }
    }
}
