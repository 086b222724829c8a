package results;

import com.google.android.gms.tasks.Task;

import apiclient.ApiCall;

/** The task of a Play services call (PendingResultUtil.toVoidTask). */
public final class TaskConverter {
    private TaskConverter() {
    }

    public static <R> Task<R> toTask(ApiCall<R> call) {
        // The call's own task object, not a copy or wrapper.
        return call.task;
    }
}
