/*
 * Adapts a Runnable to Choreographer.FrameCallback, running it once per frame callback and
 * ignoring the frame time.
 */
package app.tasks;

import android.view.Choreographer;

public final class RunnableFrameCallback implements Choreographer.FrameCallback {
    public final Runnable runnable;

    public RunnableFrameCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        this.runnable.run();
    }
}
