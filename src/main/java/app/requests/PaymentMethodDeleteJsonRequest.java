/*
 * Authenticated DELETE without a body. The payments manager's appContext is used only to build the
 * Authorization header, and success goes to the listener the caller passes.
 */
package app.requests;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;
import api.StringRequest;

/**
 * Sends method code 3 with no body; on failure PaymentMethodDeleteErrorListener fills the shared slot.
 */
public final class PaymentMethodDeleteJsonRequest extends StringRequest {

    public final PaymentsManager paymentsManager;

    public PaymentMethodDeleteJsonRequest(PaymentsManager manager, String url, Response.Listener listener, PaymentMethodDeleteErrorListener errorListener) {
        super(Method.DELETE, url, listener, errorListener);
        this.paymentsManager = manager;
    }

    /**
     * Each call returns a new map that HeaderUtils.appendHeader fills from the "Basic "-prefixed
     * builder and the manager's context.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        PaymentsManager paymentsManager = this.paymentsManager;
        HeaderUtils.appendHeader(paymentsManager.appContext, sb, headers, "Authorization");
        return headers;
    }
}
