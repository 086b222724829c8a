package app.requests;

import account.ResultListener;
import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.HashMap;
import java.util.Map;

import bd.HeaderUtils;
import i4.SimpleRequest;

/**
 * Sends method code 3 with no body; on failure PaymentMethodDeleteRequest fills the shared slot.
 */
public final class PaymentMethodDeleteJsonRequest extends SimpleRequest {

    public final PaymentsManager paymentsManager;

    public PaymentMethodDeleteJsonRequest(PaymentsManager manager, String url, ResultListener listener, PaymentMethodDeleteRequest errorListener) {
        super(3, url, listener, errorListener);
        this.paymentsManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        PaymentsManager paymentsManager = this.paymentsManager;
        // The map starts empty, so only the Authorization entry built from the manager's context
        // is sent.
        HeaderUtils.appendHeader(paymentsManager.context, sb, headers, "Authorization");
        return headers;
    }
}
