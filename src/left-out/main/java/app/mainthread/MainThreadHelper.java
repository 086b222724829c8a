/*
 * Gives the app one shared helper for running work on the main thread. A singleton is created on
 * first request, and its handler holder supplies two things: an executor that the static
 * mainExecutor forwards to, and a main-looper handler that postToMainThread builds the first time
 * it is used.
 */
package app.mainthread;

import base.ActivityView;

import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadHelper extends ActivityView {

    public static volatile MainThreadHelper instance;
    public final HandlerHolder handlerHolder = new HandlerHolder();

    public MainThreadHelper() {
        super(0);
    }

    public static MainThreadHelper getInstance() {
        if (instance != null) {
            return instance;
        }

        // Double-checked locking: the class lock is taken only while no instance exists, and the
        // second null test keeps racing threads to a single instance.
        synchronized (MainThreadHelper.class) {
            if (instance == null)
                instance = new MainThreadHelper();
        }

        return instance;
    }

    public static final Executor mainExecutor = new Executor() {
        @Override
        public final void execute(Runnable runnable) {
            // Each task looks up the singleton here, so the first task submitted also creates it.
            getInstance().handlerHolder.executor.execute(runnable);
        }
    };

    public final void postToMainThread(Runnable task) {
        HandlerHolder handlerHolder = this.handlerHolder;
        // The main thread handler is created lazily, once
        if (handlerHolder.mainHandler == null) {
            // The null test is repeated under the holder's lock so that concurrent first posts
            // build only one handler.
            synchronized (handlerHolder.lock) {
                if (handlerHolder.mainHandler == null) {
                    handlerHolder.mainHandler = HandlerHolder.createAsyncHandler(Looper.getMainLooper());
                }
            }
        }
        handlerHolder.mainHandler.post(task);
    }

}
