// Stand-in for Google Play services' call dispatch to its host app: runs each enqueued call on one
// worker thread, in order, and completes the call's task (see ApiClientWrapper).
package apiclient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class ApiDispatcher {
    private static HandlerThread thread;
    private static Handler handler;

    public final Context context;

    public ApiDispatcher(Context context) {
        this.context = context;
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            thread = new HandlerThread("GMS_STANDIN_CALLS");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** kind 0 reads, 1 writes (Play services' method types); both run in order here. */
    public void enqueue(int kind, final ApiCall<?> call) {
        handler().post(() -> call.run(context));
    }
}
