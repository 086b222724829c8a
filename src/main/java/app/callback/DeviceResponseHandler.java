/*
 * Hands a Volley success response to a thread waiting on the shared one-element array, cast by
 * kind. Kinds 0, 1 and 2 keep a String, 3, 7 and 8 a JSONObject, and 5 and 10 a JSONArray, while
 * 4, 6, 9 and every unlisted kind require a String but store null. Each branch pairs the kept
 * value with 200, writes it to index 0 and calls notify, both while holding the array's monitor.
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
public final class DeviceResponseHandler implements Response.Listener
{
    /**
     * Shared with the waiting thread; only index 0 is written, so the array must have at least one
     * element, and the latest response wins.
     */
    public final Pair[] results;
    /**
     * Picks the branch in onResponse; values other than 0 to 10 use default.
     */
    public final int kind;

    @SuppressWarnings("unused")
    public DeviceResponseHandler
        (final Pair[] results, final int kind)
    {
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void onResponse(final Object response)
    {
        // The cases have no braces, so every local shares one switch scope; a new case needs names
        // not used in the cases above it.
        switch (kind)
        {
            case 0:

                final String text = (String)response;
                final Pair 
                    <Integer, Object> result2 = new Pair<>(200, text);
                // The waiter must wait on this same array; notify wakes one waiter, and the lock
                // makes the write visible to it.
                synchronized (results)
                {
                    results[0] = result2;
                    results.notify();
                }
                break;

            case 1:

                final String idString2 = (String)response;
                final Pair<Integer, Object> result3 = 
                    new Pair<>(200, idString2);
                synchronized (results)
                {
                    results[0] = result3;
                    results.notify();
                }break;

            case 2:

                final String idString = (String)response; 
                final Pair<Integer,Object> deviceResult = 
                    new Pair<>(200, idString);
                synchronized (results)
                {
                    results[0] = deviceResult;
                    results.notify();
                }break;

            case 3:

                final JSONObject clapbackObj = (JSONObject)response;
                final Pair<Integer,Object> clapbackResult = 
                    new Pair<>(200, clapbackObj);
                synchronized (results)
                {
                    results[0] = clapbackResult;
                    results.notify();
                }break;

            case 4:

                final String invitationText = (String)response;
                // The String cast still runs, so a response of another type throws before the slot
                // is written; only null is stored.
                final Pair<Integer,Object> invitationResult = 
                    new Pair<>(200, null);
                synchronized (results)
                {
                    results[0] = invitationResult;
                    results.notify();
                }break;

            case 5:

                // Kind 5 and kind 10 keep the JSONArray unchanged.
                final JSONArray pj = (JSONArray)response;
                final Pair<Integer,Object> invitionResult2 = 
                    new Pair<>(200, pj);
                synchronized (results)
                {
                    results[0] = invitionResult2;
                    results.notify();
                }break;

            case 6:

                final String responseText = (String)response;
                final Pair<Integer,Object> status = new Pair<>
                ( 200,
                	null
            	);

                synchronized (results)
                {
                    results[0] = status;
                    results.notify();
                }
          break;

            case 7:

                // Kinds 7 and 8 both keep the full JSONObject.
                final JSONObject json = (JSONObject)response;
                final Pair<Integer,Object> result = new Pair<>(200,
                    json);
                synchronized (results)
                {
                    results[0] = result;
                    results.notify();
                }break;

            case 8:

                final JSONObject jo = (JSONObject)response;
                final Pair 
                    <Integer, Object> pmResult = 
                        new Pair<>(
                            200, 
                            jo
                        );

                synchronized (results)
                {
                    results[0] = pmResult;
                    results.notify();
                }
                break;

            case 9:

                final String reservationLink = (String)response;
                final Pair<Integer,Object> reservationResult = new Pair<>(
                    200, null);
                synchronized (results)
                {
                    results[0] = reservationResult;
                    results.notify();
                }break;

            case 10:

                final JSONArray triggerArray = (JSONArray)response;
                final Pair<Integer,Object> triggerList = 
                    new Pair<>(200, triggerArray);
                synchronized (results)
                {
                    results[0] = triggerList;
                    results.notify();
                }
            break;

            default:

                // Unlisted kinds require a String and store null, like kinds 4, 6 and 9.
                final String obj = (String)response;
                final Pair<Integer,Object> defaultResult = 
                    new Pair<>(200, null);
                synchronized (results)
                {
                    results[0] = defaultResult;
                    results.notify();
                }break;


        }
    }
}
