// Stand-in for Google Play services' client connection to its host app (GoogleApiManager's
// per-client connection). The host is not on these machines: calls enqueued on the dispatcher run
// against the stand-in host classes (com.google.android.gms.location.LocationHost) on a worker
// thread, and complete their task with the outcome.
package apiclient;

import android.content.Context;

public final class ApiClientWrapper {
    public final Context context;
    public final ApiDispatcher dispatcher;

    public ApiClientWrapper(Context context) {
        this.context = context;
        this.dispatcher = new ApiDispatcher(context);
    }
}
