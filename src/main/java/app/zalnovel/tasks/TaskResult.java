package app.zalnovel.tasks;

/**
 * A finished background result as case 0 of ZalnovelActionTask and BackgroundActionTask read it.
 */
public final class TaskResult {
    /**
     * Untyped; readers cast it to whatever the task produced.
     */
    public Object value;
}
