/*
 * Runs a loader's load off the main thread and hands the result to the listener. A LoadTask waits
 * in pendingTask, and executePendingTask submits it to the shared pool only while runningTask is
 * empty. Each task's completion or cancellation clears its own slot and calls executePendingTask
 * again, so a deferred load starts once the cancelled one has finished. Only the task still held
 * in pendingTask delivers its result.
 */
package app.loader;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.os.OperationCanceledException;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loadermanager.ValueHolder;
import util.ActionType;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    /**
     * Holds the task whose result will be delivered, and is set to null when that task finishes or
     * is dropped. It is volatile because the worker and the calling thread both read and write it.
     */
    public volatile AsyncTaskLoader<D>.LoadTask pendingTask;
    /**
     * Holds a task that cancelLoad cancelled while its work may still be under way. While it is
     * set, no new task is submitted.
     */
    public volatile AsyncTaskLoader<D>.LoadTask runningTask;
    public final Executor executor;

    public final class LoadTask extends LoaderAsyncTask<Void, Void, D> implements Runnable {
        /**
         * This latch is counted down in the finally of both onPostExecute and onCancelled, so a
         * waiter is released whether the result was delivered, dropped or cancelled.
         */
        public final CountDownLatch done = new CountDownLatch(1);

        @Override // java.lang.Runnable
        public final void run() {
            AsyncTaskLoader.this.executePendingTask();
        }

        @Override
        public final void onPostExecute(D d) {
            try {
                AsyncTaskLoader asyncTaskLoader = AsyncTaskLoader.this;
                // A task that is no longer pending has been cancelled or superseded, so its result
                // is dropped. If it occupies runningTask, that slot is freed and the next pending
                // task is started.
                if (asyncTaskLoader.pendingTask != this) {
                    if (asyncTaskLoader.runningTask == this) {
                        SystemClock.uptimeMillis();
                        asyncTaskLoader.runningTask = null;
                        asyncTaskLoader.executePendingTask();
                    }
                } else if (!asyncTaskLoader.abandoned) {
                    SystemClock.uptimeMillis();
                    asyncTaskLoader.pendingTask = null;
                    Loader.OnLoadCompleteListener<D> onLoadCompleteListener = asyncTaskLoader.listener;
                    if (onLoadCompleteListener != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            ((ValueHolder.MutableValue) onLoadCompleteListener).setValue(d);
                        } else {
                            ((ValueHolder.MutableValue) onLoadCompleteListener).postValue(d);
                        }
                    }
                }
            } finally {
                this.done.countDown();
            }
        }

        @Override
        public final void onCancelled(D d) {
            try {
                AsyncTaskLoader asyncTaskLoader = AsyncTaskLoader.this;
                if (asyncTaskLoader.runningTask == this) {
                    SystemClock.uptimeMillis();
                    asyncTaskLoader.runningTask = null;
                    asyncTaskLoader.executePendingTask();
                }
            } finally {
                this.done.countDown();
            }
        }

        @Override
        public final void doInBackground(Void... voidArr) {
            try {
                AsyncTaskLoader.this.waitForLoad();
            } catch (OperationCanceledException e) {
                // The exception is swallowed only when this task was cancelled; otherwise it
                // propagates out of the background work.
                if (!this.cancelled.get()) {
                    throw e;
                }
            }
        }
    }

    public final void executePendingTask() {
        // Nothing starts while a cancelled task is still in runningTask or when nothing is
        // pending. The task callbacks call back here to start the deferred one.
        if (this.runningTask == null && this.pendingTask != null) {
            Objects.requireNonNull(this.pendingTask);
            LoaderAsyncTask task = this.pendingTask;
            Executor executor = this.executor;
            // Only status 1 may start; any other status throws, because a task can be executed
            // once only.
            if (task.status != 1) {
                int ordinal = ActionType.ordinal(task.status);
                if (ordinal == 1) {
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                }
                if (ordinal != 2) {
                    throw new IllegalStateException("We should never reach this state");
                }
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
            task.status = 2;
            task.worker.params = null;
            executor.execute(task.future);
        }
    }

    public final void waitForLoad() {
        apiclients.Waiter waiter = (apiclients.Waiter) this;
        Iterator iterator = waiter.callbacks.iterator();
        if (iterator.hasNext()) {
            ((com.google.android.gms.common.api.PendingResult.StatusListener) iterator.next()).getClass();
            throw new UnsupportedOperationException();
        }
        try {
            waiter.permits.tryAcquire(0, 5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it, so the pool thread's owner
            // still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public AsyncTaskLoader(Context context) {
        super(context);
        // Every loader built here shares LoaderAsyncTask's static pool instead of owning its own
        // threads.
        ThreadPoolExecutor threadPoolExecutor = LoaderAsyncTask.THREAD_POOL_EXECUTOR;
        this.executor = threadPoolExecutor;
    }
}
