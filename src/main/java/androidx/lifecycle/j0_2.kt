package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class j0_2 : CoroutineDispatcher() {

    @JvmField
    val q = k_2()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val queue = q
        val main = Dispatchers.Main.immediate

        // Both branches enqueue the block; the second one does it on the main dispatcher.
        if (!main.isDispatchNeeded(context) && !queue.b && queue.a) {
            if (!queue.d.offer(block)) throw IllegalStateException("cannot enqueue any more runnables")
            queue.a()
        } else {
            // j(0, ...) does the same offer and a() call once it runs on the main dispatcher.
            main.dispatch(context, j(0, queue, block))
        }
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        if (Dispatchers.Main.immediate.isDispatchNeeded(context)) {
            // The same condition as the direct path in dispatch.
            return true
        } else return !q.b && q.a
    }
}
