/*
 * Acts as both the success and the error listener for Volley requests, reporting to the object
 * held in target. The type field decides what target must be: a one-slot Invitation[], a one-slot
 * StreamCredentials[], an int[] or a ResultHandler, and each path casts to that type without
 * checking. The array paths write slot 0 and call notify while holding the array's lock, which
 * wakes a thread waiting on that same array.
 */
package app.location;

import com.android.volley.VolleyError;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Invitation;

import api.ResultHandler;
import app.data.StreamCredentials;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseCallback implements Response.ErrorListener, Response.Listener {
    public final int type;
    public final Object target;

    public ResponseCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // Wakes the waiting caller with the failure code
    private final void notifyFailure() {
        int[] result = (int[]) this.target;
        // 999 is written under the same lock the waiter holds while checking the slot, so the
        // waiter sees the write when it wakes.
        synchronized(result) {
            result[0] = 999;
            result.notify();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch(this.type) {
            case 0:
                Invitation[] result = (Invitation[]) this.target;
                synchronized(result) {
                    result[0] = null;
                    result.notify();
                    return;
                }
            case 1:
                // Type 1 signals failure as a null credentials slot.
                StreamCredentials[] credentialsResult = (StreamCredentials[]) this.target;
                synchronized(credentialsResult) {
                    credentialsResult[0] = null;
                    credentialsResult.notify();
                    return;
                }
            // Every other type expects an int[] target.
            default:
                this.notifyFailure();
        }
    }

    @Override
    public final void onResponse(Object response) {
        switch(this.type) {
            case 1:
                StreamCredentials[] result = (StreamCredentials[]) this.target;
                JSONObject json = (JSONObject) response;
                StreamCredentials credentials = new StreamCredentials();
                // If parsing fails, the slot keeps its previous value, but the waiter is still
                // notified.
                if (credentials.parseJson(json)) {
                    synchronized(result) {
                        result[0] = credentials;
                        result.notify();
                    }
                } else {
                    synchronized(result) {
                        result.notify();
                    }
                }
                return;
            default:
                // Any type other than 1 expects a String body. A body that parses as JSON becomes
                // a Card passed to onSuccess; otherwise the raw body goes to handleResponse. A
                // null handler means the result is dropped.
                ResultHandler handler = (ResultHandler) this.target;
                String body = (String) response;
                try {
                    JSONObject cardJson = new JSONObject(body);
                    Card card = new Card();
                    card.readFromJson(cardJson);
                    if (handler != null) {
                        handler.onSuccess(card);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.handleResponse(body);
                    }
                }
                return;
        }
    }
}
