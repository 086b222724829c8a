package app.zalnovel.tasks;

/**
 * A one-shot scheduled job: app.tasks3.InvitationsLoadTask case 1 clears {@link #scheduled} and
 * tells the listener the job finished, both under the scheduler's monitor.
 */
public final class TaskScheduler {

    /** Told when the scheduled job has run. */
    public interface Listener {
        void onFinished();
    }

    public final Listener listener;
    /** True while a run is pending. */
    public boolean scheduled;

    /**
     * scheduled starts false; read and change it only under this object's monitor, as the clearing
     * task does.
     */
    public TaskScheduler(Listener listener) {
        this.listener = listener;
    }
}
