package androidx.lifecycle

import kotlinx.coroutines.Job

/**
 * Pauses and resumes a dispatch queue as a lifecycle moves below or above minState, and cancels
 * the parent job when the lifecycle is destroyed (lifecycle-runtime-ktx's LifecycleController,
 * kept here under its own name); [finish] ends the observation.
 */
class LifecycleController(
    private val lifecycle: Lifecycle,
    private val minState: Lifecycle.State,
    private val dispatchQueue: DispatchQueue,
    parentJob: Job
) {
    /**
     * States compare in enum order; with minState RESUMED, a STARTED lifecycle pauses the queue.
     */
    private val observer = LifecycleEventObserver { source, _ ->
        if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel()
            finish()
        } else if (source.lifecycle.currentState < minState) {
            dispatchQueue.pause()
        } else {
            dispatchQueue.resume()
        }
    }

    init {
        // An already destroyed lifecycle is never observed; the job is cancelled and the queue
        // finished at once.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel()
            finish()
        } else {
            lifecycle.addObserver(observer)
        }
    }

    fun finish() {
        // Removing the observer first keeps later events from calling resume, which throws on a
        // finished, paused queue.
        lifecycle.removeObserver(observer)
        dispatchQueue.finish()
    }
}
