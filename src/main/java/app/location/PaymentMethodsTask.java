/*
 * Mode 0 confirms a card setup through the session's cache for its location and stores the result
 * as the session's only item. It then posts LoadPaymentMethodsTask mode 1 to the main looper to
 * display it. If the setup fails, it posts either the failed error or the max-payment-methods
 * error. Any other mode fills the billing form fields of PaymentMethodManageActivity from the
 * session's LocationBillingData.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.data.LocationBillingData;
import app.data.ReferenceWrapper;
import app.requests.CardPaymentSource;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.ArrayList;

public final class PaymentMethodsTask implements Runnable {

    public final int mode;

    public final LocationSession holder;

    public PaymentMethodsTask(LocationSession holder, int mode){
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                Marker view = holder.context;

                try {
                    // The apiClient's primary value is cast to String, so any other type throws
                    // ClassCastException.
                    CardPaymentSource payment = holder.cache.confirmSetupIntent((Context) view, holder.locationUid,
                            (String) holder.apiClient.primary);
                    ArrayList<ReferenceWrapper> paymentMethods = new ArrayList<>();
                    // items is replaced before the card is added, so earlier items are dropped and
                    // the display step shows exactly this one card.
                    holder.items = paymentMethods;
                    paymentMethods.add(payment);
                    // Work that touches the UI is posted to a main-looper Handler so that views
                    // are changed only on the main thread.
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    // The confirmed card is shown as the location's payment method.
                    mainThread.post(new LoadPaymentMethodsTask(holder, 1));
                } catch (PaymentsManager.UnknownErrorException e) {
                    e.printStackTrace();
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    // On an unknown error, items keeps its earlier value because the assignment
                    // above was never reached.
                    mainThread.post(new PaymentMethodUpdateRunnable(view, 0));
                } catch (PaymentsManager.MaxPaymentMethodsReachedException e) {
                    e.printStackTrace();
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    // On this error the maximum-methods message is shown instead of the generic
                    // failure.
                    mainThread.post(new PaymentMethodRefreshRunnable(view, 0));
                }
                break;
            default:
                // settings must already be loaded; a null settings object throws
                // NullPointerException at the first field.
                LocationBillingData data = holder.settings;
                PaymentMethodManageActivity v = (PaymentMethodManageActivity) holder.context;
                v.nameEdit.setText(data.name);
                v.cifEdit.setText(data.taxNumber);
                v.addressEdit.setText(data.streetAddress);
                v.postalCodeEdit.setText(data.postalCode);
                v.cityEdit.setText(data.city);
                v.stateEdit.setText(data.state);
                v.countryText.setText(data.country);
                v.phoneNumberEdit.setText(data.phoneNumber);
                break;
        }
    }
}
