/*
 * Turns a Volley success callback into a value for a thread blocked on the shared one-element
 * array. Kind fixes how the response is cast and what is kept: kinds 0, 1, 2, 4, 5 and 11 keep the
 * String, 3 and 12 a JSONArray, 6 a JSONObject, and 7 to 10 plus every unlisted kind keep null.
 * Each branch wraps the kept value in a Pair whose first element is 200, stores it at index 0 and
 * calls notify, all while holding the array's monitor. The waiter must wait on this same array and
 * read index 0 after it wakes.
 */
package app.callback;

import android.util.Pair;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores a successful response in the shared slot and wakes the thread
 * waiting on it.
 */
public final class CardResponseHandler implements Response.Listener
{
    /**
     * A caller-owned slot shared with the waiting thread; only index 0 is written, so the array
     * needs length at least 1, and each response overwrites the one before it.
     */
    public final Pair[] results;
    /**
     * Picks the cast and the payload in onResponse; values outside 0 to 12 take the default
     * branch.
     */
    public final int kind;

    @SuppressWarnings("unused")
    public CardResponseHandler(final Pair[] results, final int kind) {
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void onResponse(final Object response) {
        switch (kind) {
            case 0: {
                final String idString = (String) response;
                final Pair<Integer, Object> cardResponsePair =
                        new Pair<>(200, idString);
                // Writing inside the monitor makes the stored Pair visible to the woken thread;
                // notify wakes only a single waiter.
                synchronized (results) {
                    results[0] = cardResponsePair;
                    results.notify();
                }
                break;
            }
            case 1: {
                final String nameText = (String) response;
                final Pair<Integer, Object> nameCardResponse =
                        new Pair<>(200, nameText);
                synchronized (results) {
                    results[0] = nameCardResponse;
                    results.notify();
                }
                break;
            }
            case 2: {

                final String idString = (String)response;
                final Pair<Integer, Object> deviceResult;
                deviceResult = new Pair<>(200, idString);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }
                break;

            }
            case 3: {

                // Kind 3 expects a JSONArray response and passes it on unchanged.
                final JSONArray responseArray = (JSONArray)response;
                final Pair<Integer, Object> result = new Pair<>(
                        200,
                        responseArray);
                synchronized (results)
                {
                    results[0] = result;
                    results.notify();
                }
                break;

            }
            case 4: {

                final String params = (String)response;
                final Pair<Integer,Object> deviceResult = 
                    new Pair<>(200, params);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }break;

            }
            case 5: {

                final String hello = (String)response;
                final Pair<Integer,Object> deviceResult = 
                    new Pair<>(200, hello);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }break;

            }
            case 6: {
                // Kind 6 passes the whole JSONObject response on.
                final JSONObject resultObj = (JSONObject) response;
                final Pair<Integer, Object> invitationResponse =
                        new Pair<>(200, resultObj);
                synchronized (results)
                {
                    results[0] = invitationResponse;
                    results.notify();
                }
                break;
            }
            case 7: {

                final String hi = (String)response;
                // The response must still be a String, because the cast runs before the slot is
                // written; the text itself is dropped and null is stored.
                final Pair<Integer,Object> invitationResult =
                    new Pair<>(200, null);
                synchronized (results)
                {
                    results[0] = invitationResult;
                    results.notify();
                }
                break;

            }
            case 8: {

                final String cardToken = (String)response;
                final Pair<Integer,Object> locationResult;
                locationResult = new Pair<>(
                    200, null);
                synchronized (results)
                {
                    results[0] = locationResult;
                    results.notify();
                }
                break;

            }
            case 9: {

                final String resultText = (String)response;
                final Pair<Integer,Object> locationResult2;
                locationResult2 = new Pair<>(200, 
                        null);
                synchronized (results)
                {
                    results[0] = locationResult2;
                    results.notify();
                }break;

            }
            case 10: {

                final String url = (String)response;
                final Pair<Integer,Object> reservationResult;
                reservationResult = 
                    new Pair<>(200, null);
                synchronized (results)
                {
                    results[0] = reservationResult;
                    results.notify();
                }break;

            }
            case 11: {

                final String rs = (String)response;
                final Pair<Integer,Object> roomResult = 
                    new Pair<>(200, rs);
                synchronized (results)
                {
                    results[0] = roomResult;
                    results.notify();
                }break;

            }
            case 12: {

                // Kind 12 does the same as kind 3, keeping the JSONArray.
                final JSONArray ta = (JSONArray)response;
                final Pair<Integer,Object> triggerResult = 
                    new Pair<>(200, ta);
                synchronized (results)
                {
                    results[0] = triggerResult;
                    results.notify();
                }break;

            }
            default: {
                // Unlisted kinds also require a String response and store null as the payload.
                final String idString = (String) response;
                final Pair<Integer, Object> result = new Pair<>(
                        200,
                        null);
                synchronized (results) {
                    results[0] = result;
                    results.notify();
                }
                break;
            }
        }
    }
}
