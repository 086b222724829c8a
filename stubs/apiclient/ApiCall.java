// Stand-in for Google Play services' API call object (BaseImplementation.ApiMethodImpl): one call to
// the host, run by ApiDispatcher; its task completes with the result, or with an ApiException
// carrying the failure Status.
package apiclient;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public abstract class ApiCall<R> {
    public final ApiClientWrapper client;
    public final Task<R> task = new Task<>();

    protected ApiCall(ApiClientWrapper client) {
        this.client = client;
    }

    /** Does the call against the stand-in host; an exception fails it. */
    protected abstract R execute(Context context) throws Exception;

    public final void run(Context context) {
        try {
            task.trySetResult(execute(context));
        } catch (ApiException e) {
            task.trySetException(e);
        } catch (SecurityException e) {
            // Missing location permission: Play services answers with a status, not a crash.
            task.trySetException(new ApiException(new Status(13, e.getMessage())));
        } catch (Exception e) {
            task.trySetException(new ApiException(new Status(8, String.valueOf(e.getMessage()))));
        }
    }
}
