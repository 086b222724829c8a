package app.report;

import app.tasks.CompletionStep;
import app.tasks.TaskResult;

/**
 * Always yields null, whether or not the task succeeded.
 */
public final class ResultErrorCheck implements CompletionStep<Void, Object> {

    @Override
    public final Object apply(TaskResult<Void> task) throws Exception {
        if (!task.isSuccessful()) {
            // The failure is only read here, not handled.
            task.getException();
        }
        return null;
    }
}
