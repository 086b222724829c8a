/*
 * Runs a suspend block on a dispatcher whose work goes through a DispatchQueue, while a
 * LifecycleController watching the given Lifecycle drives that queue against minState.
 * whenStateAtLeast switches to the main immediate dispatcher, wires the controller to the queue,
 * runs the block, and then finishes the controller.
 */
package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

public suspend fun <T> whenStateAtLeast(
    controller: Lifecycle,
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
): T = withContext(Dispatchers.Main.immediate) {
    // A context without a Job throws here, before any controller is created.
    val parentJob = coroutineContext[Job].let {
        it ?: throw IllegalStateException("when[State] methods should have a parent job")
    }

    val dispatcher = PausingDispatcher()

    val observer = LifecycleController(controller, minState, dispatcher.dispatchQueue, parentJob)
    try {
        withContext(dispatcher, block)
    } finally {
        // finish runs whether the block completes, throws or is cancelled.
        observer.finish()
    }
}

class PausingDispatcher : CoroutineDispatcher() {

    @JvmField
    val dispatchQueue = DispatchQueue()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val queue = dispatchQueue
        val main = Dispatchers.Main.immediate

        // Both branches enqueue the block; the second one does it on the main dispatcher.
        if (!main.isDispatchNeeded(context) && !queue.finished && queue.paused) {
            if (!queue.queue.offer(block)) throw IllegalStateException("cannot enqueue any more runnables")
            queue.drainQueue()
        } else {
            // MultiTaskRunnable(0, ...) does the same offer and drainQueue() call once it runs on the
            // main dispatcher.
            main.dispatch(context, MultiTaskRunnable(0, queue, block))
        }
    }

    /**
     * Returns true when Dispatchers.Main.immediate would dispatch, or when the queue is not
     * finished and paused is set. Otherwise the block runs in place without going through
     * dispatch.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        if (Dispatchers.Main.immediate.isDispatchNeeded(context)) {
            return true
        } else return !dispatchQueue.finished && dispatchQueue.paused
    }
}
