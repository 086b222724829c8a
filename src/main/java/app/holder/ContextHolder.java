/*
 * Lazily creates one shared holder under a static lock; every call after the first returns that
 * object and ignores the context it is given.
 */
package app.holder;

import android.content.Context;

public final class ContextHolder {
    public static ContextHolder instance;
    public static final Object lock = new Object();

    public ContextHolder(Context ctx) {
        ctx.getApplicationContext();
    }
    public static ContextHolder getInstance(Context ctx) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ContextHolder(ctx);
            }
            return instance;
        }
    }
}
