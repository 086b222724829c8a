/*
 * Keeps the application context of whatever Context it is given, alongside a static instance slot
 * and a lock object.
 */
package app.requests;

import android.content.Context;

public final class AppContextSingleton {
    public static AppContextSingleton instance;
    public static final Object lock;
    public final Context appContext;

    static {
        lock = new Object();
    }

    public AppContextSingleton(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
