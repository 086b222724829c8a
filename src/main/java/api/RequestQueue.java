package api;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import app.background.TaskRunner;

import app.data.ApiRequest;

import database.DatabaseHelper;

import util.ActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide queue of API requests, run on a dedicated handler thread and routed to named error
 * handlers.
 */
public final class RequestQueue {

    /**
     * Guards creation of the singleton only.
     */
    public static final Object instanceLock = new Object();
    public static RequestQueue instance;

    public final Context context;
    /**
     * A Handler which may or may not exist.
     * Posting tasks to it will execute them on a background thread.
     */
    public Handler handler = null;
    /**
     * The thread associated with {@link #handler}.
     * null if {@link #handler} is also null.
     */
    public HandlerThread handlerThread = null;
    /**
     * Maps error handler names to the handlers that process them.
     */
    public final HashMap handlers;
    public final Object queueLock = new Object();
    /**
     * Always false when the constructor starts, so the setup block runs exactly once for each
     * instance.
     */
    public boolean initialized = false;

    public RequestQueue(Context context) {
        this.context = context;
        this.handlers = new HashMap();

        if (!this.initialized) {
            this.initialized = true;
            DefaultErrorHandler handler = new DefaultErrorHandler(context);
            synchronized (handlers) {
                // The requests' error_handler column names their handler; this is the one
                // registered by default.
                handlers.put("DEFAULT_ERROR_HANDLER", handler);
            }

            this.handlerThread = new HandlerThread("API_HANDLER");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }
    }

    public static RequestQueue getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                // The application context is kept so the singleton does not hold on to an
                // Activity.
                instance = new RequestQueue(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Posts a task for the given callback to the API handler thread.
     *
     * @param callback The callback to pass the result to.
     */
    public final void submit(ResultCallback callback) {
        // The task always runs on the API_HANDLER thread, never on the caller's thread.
        handler.post(new TaskRunner(18, this, callback));
    }

    /**
     * Sends the queued requests now and reports their results to callback.
     */
    public final void addCallback(ResultCallback callback) {
        submit(callback);
    }

    /**
     * Sends an offline result (state 2) or an error result (state 3) to the error handler named by
     * the request.
     */
    public final void dispatchResponse(ApiResult response) {
        com.sylemex.everoulibrary.model.ApiRequest baseRequest = response.request;
        if (baseRequest == null) {
            return;
        }
        ApiRequest request = (ApiRequest) baseRequest;
        String handlerName = request.nonce;
        // A request with no handler name is ignored.
        if (handlerName == null) {
            return;
        }
        ErrorHandler handler;

        synchronized (handlers) {
            // Looking up a name that is not registered gives null; such a request is ignored.
            handler = (ErrorHandler) handlers.get(handlerName);
        }
        if (handler == null) {
            return;
        }
        int state = ActionType.ordinal(response.state);
        if (state != 2) {
            if (state == 3) {
                handler.onRetry(request, response.errorCode);
            }
        } else {
            handler.onOffline(request);
        }
    }

    /**
     * Loads all pending requests from the {@link DatabaseHelper} into a map, grouped by their group_tag.
     *
     * @param context A context for enqueueing the initialized requests.
     * @return Returns a map with request lists sorted by their group_tag field.
     */
    public final synchronized HashMap groupRequestsByTag(Context context) {
        HashMap groupedRequests = new HashMap();
        ArrayList pendingRequests = loadPendingRequests(context);
        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            for (int i = 0; i < pendingRequests.size(); ++i) {
                ApiRequest request = (ApiRequest) pendingRequests.get(i);
                List requestList;
                // Requests that share a group tag are kept in queue order; a null tag forms a
                // group of its own.
                if (!groupedRequests.containsKey(request.macAddress)) {
                    requestList = new LinkedList();
                    groupedRequests.put(request.macAddress, requestList);
                } else {
                    requestList = (List) groupedRequests.get(request.macAddress);
                }
                requestList.add(request);
                // Each request is marked as processing and saved, so the next load skips it.
                if (!request.completed) {
                    request.completed = true;
                    request.saveToQueue(context);
                }
            }
            return groupedRequests;
        } else {
            // Returns null, not an empty map, when nothing is pending or the load failed.
            return null;
        }
    }

    /**
     * Returns the unprocessed rows in insertion order, oldest _id first, or null if the query
     * fails.
     */
    public static ArrayList loadPendingRequests(Context context) {
        ArrayList requestList = new ArrayList();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            Cursor cursor = dbHelper.getReadableDatabase().query("api_request_queue", (String[]) null, "processing = ?",
                    new String[]{Integer.toString(0)}, (String) null, (String) null, "_id ASC", (String) null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    requestList.add(new QueuedRequest(cursor));
                }
            }

            // The cursor is not closed if an exception is thrown before this line.
            cursor.close();
            return requestList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
