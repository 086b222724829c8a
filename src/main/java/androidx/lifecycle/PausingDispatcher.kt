package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

public suspend fun <T> whenStateAtLeast(
    controller: Lifecycle,
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
): T = withContext(Dispatchers.Main.immediate) {
    // Calling this without a Job in the context throws.
    val parentJob = coroutineContext[Job].let {
        it ?: throw IllegalStateException("when[State] methods should have a parent job")
    }

    val dispatcher = j0_2()

    // The observer gets the dispatcher's queue, tying it to controller and minState.
    val observer = s_2(controller, minState, dispatcher.q, parentJob)
    try {
        withContext(dispatcher, block)
    } finally {
        // Runs in finally so the observer is cleaned up on completion, failure and cancellation.
        observer.a()
    }
}
