package androidx.lifecycle

import java.util.ArrayDeque
import java.util.Queue

/**
 * Queue of the runnables of a PausingDispatcher (lifecycle-runtime-ktx's DispatchQueue, kept here
 * under its own name): [paused], [finished], [isDraining], [queue]; [drainQueue] drains it.
 * Runnables run while the queue is not paused or once it is finished.
 */
class DispatchQueue {
    /**
     * The queue starts paused, so runnables wait until resume or finish.
     */
    @JvmField var paused: Boolean = true
    @JvmField var finished: Boolean = false
    @JvmField var isDraining: Boolean = false
    @JvmField val queue: Queue<Runnable> = ArrayDeque()

    fun pause() {
        paused = true
    }

    fun resume() {
        if (!paused) return
        // check throws IllegalStateException when a paused queue is resumed after finish.
        check(!finished) { "Cannot resume a finished dispatcher" }
        paused = false
        drainQueue()
    }

    fun finish() {
        finished = true
        drainQueue()
    }

    /** Runs the queued runnables while the queue may run. */
    fun drainQueue() {
        // Guards re-entry: a runnable that enqueues or resumes during a drain returns here, and
        // the outer loop runs its work.
        if (isDraining) return
        try {
            isDraining = true
            while (queue.isNotEmpty()) {
                // Stops without polling once a runnable pauses the queue, so the rest stay queued.
                if (!canRun()) break
                queue.poll()?.run()
            }
        } finally {
            isDraining = false
        }
    }

    fun canRun(): Boolean = finished || !paused
}
