/*
 * Success listener for request helpers that block on a one-slot Pair array. Whatever the request
 * delivers is stored as pairs[0] with status 200 under the array's lock, and notify wakes one
 * waiting thread. The type code chosen at construction picks the cast applied (String, JSONArray
 * or JSONObject), so it must match what the request returns. An error listener built on the same
 * array, such as AvatarErrorListener, fills the same slot on failure.
 */
package account;

import android.util.Pair;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PairResponseListener implements Response.Listener {

    /**
     * Shared with the waiting caller; only index 0 is written, so the array needs length 1 or
     * more.
     */
    public final Pair[] pairs;
    /**
     * Types 0, 2, 3, 6, 7 and 9 expect a String; 1 and 10 expect a JSONArray; 4, 5, 8, 11 and
     * every other value expect a JSONObject.
     */
    public final int type;

    public PairResponseListener(Pair[] pairs, int type) {

        this.type = type;
        this.pairs = pairs;

    }

    /**
     * The cast runs before the lock is taken, so a response of another type throws
     * ClassCastException, leaves the slot empty and wakes nobody.
     */
    private void storeClockinResult(Object response) {
        Pair[] pairArr = pairs;
        JSONArray array = (JSONArray) response;
        synchronized (pairArr) {
            // Writing and notifying under the monitor the caller waits on means the caller either
            // sees the value before it waits or is woken by this notify.
            pairArr[0] = new Pair(Integer.valueOf(200), array);
            pairArr.notify();
        }
    }

    private void storeDeviceStringResult(Object response) {
        Pair[] pairArr = pairs;
        String text = (String) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), text);
            pairArr.notify();
        }
    }

    private void storeOtherDeviceStringResult(Object response) {
        Pair[] pairArr = pairs;
        String text = (String) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), text);
            pairArr.notify();
        }
    }

    /**
     * The JSONObject variants (types 4, 5, 8, 11 and the default) differ only in their names.
     */
    private void storeDeviceObjectResult(Object response) {
        Pair[] pairArr = pairs;
        JSONObject object = (JSONObject) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), object);
            pairArr.notify();
        }
    }

    private void storeInvitationGroupResult(Object response) {
        Pair[] pairArr = pairs;
        JSONObject object = (JSONObject) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), object);
            pairArr.notify();
        }
    }

    private void storeInvitationResult(Object response) {
        Pair[] pairArr = pairs;
        String text = (String) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), text);
            pairArr.notify();
        }
    }

    private void storeOtherInvitationResult(Object response) {
        Pair[] pairArr = pairs;
        String text = (String) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), text);
            pairArr.notify();
        }
    }

    private void storeLocationResult(Object response) {
        Pair[] pairArr = pairs;
        JSONObject object = (JSONObject) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), object);
            pairArr.notify();
        }
    }

    private void storePaymentsResult(Object response) {
        Pair[] pairArr = pairs;
        String text = (String) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), text);
            pairArr.notify();
        }
    }

    private void storeReservationResult(Object response) {
        Pair[] pairArr = pairs;
        JSONArray array = (JSONArray) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), array);
            pairArr.notify();
        }
    }

    private void storeSubscriptionResult(Object response) {
        Pair[] pairArr = pairs;
        JSONObject object = (JSONObject) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), object);
            pairArr.notify();
        }
    }

    private void storeUserSessionResult(Object response) {
        Pair[] pairArr = pairs;
        JSONObject object = (JSONObject) response;
        synchronized (pairArr) {
            pairArr[0] = new Pair(Integer.valueOf(200), object);
            pairArr.notify();
        }
    }

    // Every case stores the response with status 200 and wakes the thread waiting on pairs
    @Override
    public void onResponse(Object response) {
        // Type 0 casts inside the lock; a wrong type still throws before the slot is written.
        switch (type) {

            case 0: {
                Pair[] pairArr = pairs;
                synchronized (pairArr) {

                    pairArr[0] = new Pair(Integer.valueOf(200), (String) response);
                    pairArr.notify();

                    return;
                }
            }
            case 1: {
                storeClockinResult(response);
                return;
            }
            case 2: {
                storeDeviceStringResult(response);
                return;
            }
            case 3: {
                storeOtherDeviceStringResult(response);
                return;
            }
            case 4: {
                storeDeviceObjectResult(response);
                return;
            }
            case 5: {
                storeInvitationGroupResult(response);
                return;
            }
            case 6: {
                storeInvitationResult(response);
                return;
            }
            case 7: {
                storeOtherInvitationResult(response);
                return;
            }
            case 8: {
                storeLocationResult(response);
                return;
            }
            case 9: {
                storePaymentsResult(response);
                return;
            }
            case 10: {
                storeReservationResult(response);
                return;
            }
            case 11: {
                storeSubscriptionResult(response);
                return;
            }
            // Any type above 11, or a negative one, ends up here and is cast to JSONObject.
            default: {
                storeUserSessionResult(response);
            }
        }

    }


}
