package androidx.lifecycle

import java.util.ArrayDeque
import java.util.Queue

/**
 * Queue of the runnables of a PausingDispatcher (lifecycle-runtime-ktx's DispatchQueue, kept here
 * under its shrunk name): [a] paused, [b] finished, [c] draining, [d] the queue; [a] () drains it.
 * Runnables run while the queue is not paused or once it is finished.
 */
class k_2 {
    @JvmField var a: Boolean = true
    @JvmField var b: Boolean = false
    @JvmField var c: Boolean = false
    @JvmField val d: Queue<Runnable> = ArrayDeque()

    fun pause() {
        a = true
    }

    fun resume() {
        // Resuming a queue that is not paused does nothing, so it never drains twice.
        if (!a) return
        check(!b) { "Cannot resume a finished dispatcher" }
        a = false
        a()
    }

    fun finish() {
        b = true
        a()
    }

    /** Runs the queued runnables while the queue may run. */
    fun a() {
        // Guards against reentry: a runnable that calls resume or finish does not start a nested
        // drain; the outer loop carries on.
        if (c) return
        try {
            c = true
            while (d.isNotEmpty()) {
                // Checked before each runnable, so one that pauses the queue holds back the rest.
                if (!canRun()) break
                d.poll()?.run()
            }
        } finally {
            c = false
        }
    }

    fun canRun(): Boolean = b || !a
}
