/*
 * ObjectPool whose acquire and release hold one lock per pool, so release's duplicate scan and
 * push cannot interleave with another thread's call.
 */
package app.util;

public final class SynchronizedObjectPool<T> extends ObjectPool<T> {
    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }
}
