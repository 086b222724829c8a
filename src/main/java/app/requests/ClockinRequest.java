package app.requests;

import account.ResultListener;
import bd.HeaderUtils;
import com.sylemex.sentiolibrary.managers.ClockinManager;

import f4.ArrayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches an array with method code 0 and a null body; errors go to ClockinsRequest.
 */
public final class ClockinRequest extends ArrayRequest {

    public final ClockinManager clockinManager;

    public ClockinRequest(ClockinManager manager, String url, ResultListener listener, ClockinsRequest errorListener) {
        super(0, url, null, listener, errorListener);
        this.clockinManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        ClockinManager clockinManager = this.clockinManager;
        // Only the Authorization header added from the manager's context is sent.
        HeaderUtils.appendHeader(clockinManager.context, sb, headers, "Authorization");
        return headers;
    }
}
