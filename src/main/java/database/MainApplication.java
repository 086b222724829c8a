package database;

import e4.NetworkRequest2;
import e4.RequestQueue;

import f4.SingleSwitcherDevice;

import java.util.concurrent.Semaphore;

import p3.BaseApplication;

/**
 * Application subclass that exposes itself through instance once onCreate runs, and holds the
 * shared request queue.
 */
public class MainApplication extends BaseApplication {
    public static MainApplication instance;
    /**
     * Fair single-permit semaphores: waiting threads get the permit in arrival order, and at most
     * one holder runs at a time.
     */
    public static final Semaphore semaphore = new Semaphore(1, true);
    public static final String defaultTag;
    public static int counter;
    public static final Semaphore secondarySemaphore;
    public RequestQueue requestQueue;

    static {
        defaultTag = "";
        counter = 0;
        secondarySemaphore = new Semaphore(1, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.requestQueue = getRequestQueue();
    }

    public final <T> void addToRequestQueue(NetworkRequest2<T> request) {
        getRequestQueue().add(request);
    }

    public final RequestQueue getRequestQueue() {
        // Lazy creation also covers calls made before onCreate. The application context is used so
        // the queue does not hold an Activity.
        if (this.requestQueue == null)
            this.requestQueue = SingleSwitcherDevice.newRequestQueue(getApplicationContext());
        return this.requestQueue;
    }
}
