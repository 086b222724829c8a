/*
 * Hands one API result from the callback thread to a thread waiting on the semaphore. The caller's
 * array must have at least one slot.
 */
package api;

import app.data.ApiRequest;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Stores a result in an external array and notifies the controlling thread via a {@link Semaphore}.
 */
public final class ResultWaiter extends ResultCallback {
    public final ApiResult[] results;
    public final ApiRequest request;
    public final Semaphore semaphore;

    public ResultWaiter(ApiResult[] r, ApiRequest request, Semaphore callback) {
        super();
        this.results = r;
        this.request = request;
        this.semaphore = callback;
    }

    @Override
    public final void onResult(List<ApiResult> results) {
        ApiResult[] slots = this.results;
        // Only the first result is kept. A null or empty list stores a fresh state 3 ApiResult for
        // the request, so slot 0 is always filled before the release.
        if (results != null && !results.isEmpty()) {
            slots[0] = results.get(0);
        } else {
            slots[0] = new ApiResult(request);
        }

        semaphore.release();
    }
}
