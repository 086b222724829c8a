/*
 * Passes a Volley success response to a thread blocked on the shared one-element array, with kind
 * deciding the cast. Kinds 0, 1, 3, 4, 7, 9 and 10 keep a String, 2, 5 and 8 a JSONObject, and 6 a
 * JSONArray, while every unlisted kind requires a String but stores null. Each branch pairs the
 * value with 200 and writes it to index 0, notifying while the array's monitor is held.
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
public final class LinkResponseHandler implements Response.Listener
{
    /**
     * A caller-owned slot the waiter reads after waking; only index 0 is used, so the length must
     * be at least 1, and each call overwrites it.
     */
    public final Pair[] results;
    /**
     * Selects the cast; values outside 0 to 10 reach default.
     */
    public final int kind;

    @SuppressWarnings("unused")
    public LinkResponseHandler
        (final Pair[] results, final int kind)
    {
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void onResponse(final Object response)
    {
        // The case bodies are not braced, so all locals share the switch scope and new cases need
        // fresh names.
        switch (kind)
        {
            case 0:

                final String text = (String)response;
                final Pair<Integer, Object> result2 =
                    new Pair<>(200, text);
                // Holding the monitor while writing and calling notify lets the waiting thread see
                // the Pair once it wakes; only one waiter is woken.
                synchronized (results)
                {
                    results[0] = result2;
                    results.notify();
                }
                break;

            case 1:

                final String idString2 = (String)response;
                final Pair<Integer,Object> result3;
                result3 = new Pair<>(200, idString2);
                synchronized (results)
                {
                    results[0] = result3;
                    results.notify();
                }
                break;

            case 2:

                // Kinds 2, 5 and 8 expect a JSONObject; a String response there throws
                // ClassCastException and leaves the slot untouched.
                final JSONObject jsonO = (JSONObject)response;
                final Pair<Integer,Object> deviceResult = 
                    new Pair<>(200, jsonO);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }break;

            case 3:

                final String id = (String)response;
                final Pair<Integer,Object> xResult = 
                    new Pair<>(200, id);
                synchronized (results)
                {
                    results[0] = xResult;
                    results.notify();
                }break;

            case 4:

                final String s = (String)response;
                final Pair<Integer,Object> deviceResult2 = 
                    new Pair<>(200, s);
                synchronized (results)
                {
                    results[0] = deviceResult2;
                    results.notify();
                }break;

            case 5:

                final JSONObject linkObj = (JSONObject)response;
                final Pair<Integer,Object> linkResult = 
                    new Pair<>(200, linkObj);
                synchronized (results)
                {
                    results[0] = linkResult;
                    results.notify();
                }break;

            case 6:

                // Kind 6 is the only kind that keeps a JSONArray.
                final JSONArray jsonA = (JSONArray)response;
                final Pair<Integer, Object> invitationResponse = 
                    new Pair<>(200, jsonA);
                synchronized (results)
                {
                    results[0] = invitationResponse;
                    results.notify();
                }break;

            case 7:

                final String singleResponse = (String)response;
                final Pair<Integer,Object> singleString = 
                    new Pair<>(200, singleResponse);
                synchronized (results)
                {
                    results[0] = singleString;
                    results.notify();
                }break;

            case 8:

                final JSONObject jsonResponse = (JSONObject)response;
                final Pair<Integer,Object> locationResult = 
                    new Pair<>(200, jsonResponse);
                synchronized (results)
                {
                    results[0] = locationResult;
                    results.notify();
                }break;

            case 9:

                final String rl = (String)response;
                final Pair<Integer,Object> reservationResult = 
                    new Pair<>(200, rl);
                synchronized (results)
                {
                    results[0] = reservationResult;
                    results.notify();
                }break;

            case 10:

                final String tl = (String)response;
                final Pair<Integer,Object> triggerResult = 
                    new Pair<>(200, tl);
                synchronized (results)
                {
                    results[0] = triggerResult;
                    results.notify();
                }
                break;

            default:

                // The default branch casts the response to String but stores null as the payload.
                final String urlString2 = (String)response;
                final Pair<Integer,Object> 
                    urlResult2 = new Pair<>(200, null);
                synchronized (results)
                {
                    results[0] = urlResult2;
                    results.notify();
                }break;


        }

    }
}
