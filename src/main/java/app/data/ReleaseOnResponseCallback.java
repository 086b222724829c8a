/*
 * SqlTask callback that releases one permit on the given semaphore for each query result, letting
 * a thread blocked in acquire continue once the query has answered.
 */
package app.data;

import android.content.ContextWrapper;

import java.util.concurrent.Semaphore;

import org.json.JSONArray;

import api.SqlTask;

public final class ReleaseOnResponseCallback extends SqlTask {

    public final Semaphore semaphore;

    public ReleaseOnResponseCallback(ContextWrapper contextWrapper, Semaphore semaphore) {
        super(contextWrapper);
        this.semaphore = semaphore;
    }

    @Override
    public final void onResult(JSONArray array) {
        semaphore.release();
    }
}
