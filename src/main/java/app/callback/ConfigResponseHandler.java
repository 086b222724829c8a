/*
 * Delivers a Volley success response to a thread blocked on the shared one-element array, cast
 * according to kind. Kinds 0 to 6 and every unlisted kind keep a String, kinds 7, 8, 10 and 11 a
 * JSONObject, and kind 9 a JSONArray. No branch drops the response: the payload is null only when
 * the response itself is null. Each result is paired with 200, written to index 0 and announced
 * with notify while the array's monitor is held, so the waiter must wait on this same array.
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
public final class ConfigResponseHandler implements Response.Listener
{
    /**
     * A caller-owned slot read by the waiting thread; only index 0 is written, so the length must
     * be at least 1, and a later response replaces an earlier one.
     */
    public final Pair[] results;
    /**
     * Chooses the expected response type; any value outside 0 to 11, negatives included, is
     * treated as a String in default.
     */
    public final int kind;

    @SuppressWarnings("unused")
    public ConfigResponseHandler(final Pair[] results, final int kind) {
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void onResponse(final Object response)
    {
        switch (kind) {
            case 0: {
                final String text = (String) response;
                final Pair<Integer, Object> result = new Pair<>(
                        200,
                        text);
                // Storing and notifying under the same lock the waiter holds means it cannot miss
                // the value; notify wakes only one waiting thread.
                synchronized (results) {
                    results[0] = result;
                    results.notify();
                }
                break;
            }
            case 1: {
                final String text2 = (String) response;
                final Pair<Integer,Object> deviceResult =
                    new Pair<>(
                        200, text2);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }
                break;
            }
            case 2: {

                final String deviceText = (String)response;
                final Pair<Integer,Object> deviceResult = 
                    new Pair<>(200, deviceText);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }break;

            }
            case 3: {

                final String response2 = (String)response;
                Pair<Integer, Object> result = new Pair<>(200, response2);
                synchronized (results)
                {
                    results[0] = result;
                    results.notify();
                }
                break;

            }
            case 4: {

                final String mode = (String)response;
                final Pair<Integer,Object> accessResult =
                    new Pair<>(200, mode);
                synchronized (results)
                {
                    results[0] = accessResult;
                    results.notify();
                }break;

            }
            case 5: {

                final String linkText = (String)response;
                final Pair<Integer, Object> linkResult =
                    new Pair<>(200, linkText);
                synchronized (results)
                {
                    results[0] = linkResult;
                    results.notify();
                }
                break;

            }
            case 6: {

                final String objResponse = (String)response;
                final Pair<Integer, Object> result = new Pair<>(
                        200,
                        objResponse);
                synchronized (results)
                {
                    results[0] = result;
                    results.notify();
                }
                break;

            }
            case 7: {

                // From kind 7 on, except for 9 and default, the response must be a JSONObject; a
                // String here throws ClassCastException before the slot changes.
                final JSONObject jsonII = (JSONObject)response;
                final Pair<Integer,Object> errorOrUrl;
                errorOrUrl = new Pair<>(200, jsonII);
                synchronized (results)
                {
                    results[0] = errorOrUrl;
                    results.notify();
                }
                break;
            }
            case 8: {

                final JSONObject obj0 = (JSONObject)response;
                final Pair<Integer,Object> result4 = new Pair<>(200, obj0);
                synchronized (results)
                {
                    results[0] = result4;
                    results.notify();
                }
                break;

            }
            case 9: {

                // Kind 9 is the only kind that expects a JSONArray.
                final JSONArray arrayO = (JSONArray)response;
                final Pair<Integer,Object> reservationResult = 
                    new Pair<>(200, arrayO);
                synchronized (results)
                {
                    results[0] = reservationResult;
                    results.notify();
                }break;

            }
            case 10: {

                final JSONObject rObject = (JSONObject)response;
                final Pair<Integer,Object> roomResult = 
                    new Pair<>(200, rObject);
                synchronized (results)
                {
                    results[0] = roomResult;
                    results.notify();
                }break;

            }
            case 11: {
                final JSONObject responseJson = (JSONObject) response;
                final Pair<Integer, Object> result = new Pair<>(
                        200,
                        responseJson
                );
                synchronized (results)
                {
                    results[0] = result;
                    results.notify();
                }
                break;

            }
            default: {

                // The default branch keeps the String, so an unlisted kind still hands the text to
                // the waiter.
                final String hello = (String)response;
                final Pair<Integer,Object> resultX = 
                    new Pair<>(200, hello);
                synchronized (results)
                {
                    results[0] = resultX;
                    results.notify();
                }
                break;

            }

        }
    }
}
