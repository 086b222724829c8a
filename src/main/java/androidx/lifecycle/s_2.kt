package androidx.lifecycle

import kotlinx.coroutines.Job

/**
 * Pauses and resumes a dispatch queue as a lifecycle moves below or above minState, and cancels
 * the parent job when the lifecycle is destroyed (lifecycle-runtime-ktx's LifecycleController,
 * kept here under its shrunk name); [a] () ends the observation.
 */
class s_2(
    private val lifecycle: Lifecycle,
    private val minState: Lifecycle.State,
    private val dispatchQueue: k_2,
    parentJob: Job
) {
    /**
     * Each event rereads the current state, so the queue follows the state rather than single
     * events.
     */
    private val observer = LifecycleEventObserver { source, _ ->
        if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel()
            a()
        } else if (source.lifecycle.currentState < minState) {
            dispatchQueue.pause()
        } else {
            dispatchQueue.resume()
        }
    }

    init {
        // An already destroyed lifecycle never gets the observer; the job is cancelled and the
        // queue finished at once.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel()
            a()
        } else {
            lifecycle.addObserver(observer)
        }
    }

    fun a() {
        lifecycle.removeObserver(observer)
        // Finishing lets the queued runnables run even while paused.
        dispatchQueue.finish()
    }
}
