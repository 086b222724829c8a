/*
 * Holds process-wide state: a static reference to the Application, assigned in onCreate, plus two
 * single-permit fair semaphores, a counter, and one Volley RequestQueue shared by onCreate and
 * enqueue.
 */
package database;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.Semaphore;

public class MainApplication extends Application {
    public static MainApplication instance;
    public static final Semaphore lock = new Semaphore(1, true);
    public static final String empty;
    public static int counter;
    public static final Semaphore secondarySemaphore;
    public RequestQueue requestQueue;

    static {
        empty = "";
        counter = 0;
        secondarySemaphore = new Semaphore(1, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.requestQueue = getRequestQueue();
    }

    public final <T> void enqueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Created on first use from the application context, so the queue lives with the process
     * rather than with any activity.
     */
    public final RequestQueue getRequestQueue() {
        if (this.requestQueue == null)
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        return this.requestQueue;
    }
}
