package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.data.ReferenceWrapper;
import com.sylemex.zalnovel.location.PaymentMethodManageActivity;
import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.ArrayList;

public final class LoadPaymentMethodsTask implements Runnable {

    /**
     * Mode 0 loads payment methods in the background; mode 1 or higher shows them and must run on
     * the main thread.
     */
    public final int mode;

    public final LocationSession holder;

    public LoadPaymentMethodsTask(LocationSession holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Marker view = holder.context;

                try {
                    // Check user payment methods
                    holder.items = PaymentsManager.getInstance((Context) view).fetchPaymentMethods(holder.locationUid);
                    if (!holder.items.isEmpty()){
                        Handler mainThread = new Handler(Looper.getMainLooper());
                        // The same class is reposted in mode 1 so that showCardInfo runs on the
                        // main looper.
                        mainThread.post(new LoadPaymentMethodsTask(holder, 1));
                        return;
                    }
                } catch (PaymentsManager.UnknownErrorException e) {
                    e.printStackTrace();
                }

                // No payment methods, or loading them failed
                Handler mainThread = new Handler(Looper.getMainLooper());
                // Both the empty list and an UnknownErrorException reach this path, so the screen
                // cannot tell them apart.
                // Without a saved card the screen offers the form to add one.
                mainThread.post(new app.tasks2.RunnableTask(18, view));
                break;
            default:
                ArrayList<ReferenceWrapper> items = holder.items;
                PaymentMethodManageActivity v = (PaymentMethodManageActivity) holder.context;
                v.showCardInfo(items);
                break;
        }
    }
}
