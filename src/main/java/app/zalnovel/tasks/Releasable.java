package app.zalnovel.tasks;

/**
 * A resource held while a background result is produced; released before the result is handed
 * over.
 */
public interface Releasable {
    /**
     * Runs before the receiver is handed the result.
     */
    void release();
}
