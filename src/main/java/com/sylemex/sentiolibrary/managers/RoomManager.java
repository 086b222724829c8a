/*
 * Interprets room API replies given as (status, payload) pairs: checkRoomResponse only validates,
 * and parseRoom builds a Room from a JSONObject payload. Known codes map to the nested exceptions.
 * Other failures become the nested UnknownErrorException, whose message is the error_info field of
 * a JSON error body, or which wraps the JSONException when that body cannot be read. A lazily
 * created singleton is guarded by a static lock, though both methods here are static.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.sylemex.sentiolibrary.models.Room;

import com.android.volley.NetworkResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomManager {


    //region Local parameters

    static public final Object lock = new Object();
    /**
     * Created by getInstance from the caller's application context; later calls reuse it whatever
     * context they pass.
     */
    static public RoomManager instance;

    /**
     * Stored as given by the constructor; only getInstance converts it to the application context
     * first.
     */
    public final Context context;

    //endregion




    //region Public static inner-classes

    static public class DuplicatedRoomNameException extends Exception {};
    static public class RoomNotExistsException    extends Exception {};
    /**
     * A separate type from the UnknownErrorException in ReservationManager and
     * SubscriptionManager, so callers of these methods must catch this nested one.
     */
    static public class UnknownErrorException     extends Exception {
        public UnknownErrorException() { super(); }
        public UnknownErrorException(String message) { super(message); }
        public UnknownErrorException(Exception ex) { super(ex); }
    };

    //endregion




    //region Constructor

    public RoomManager(@NonNull Context context) { this.context = context; }

    //endregion




    //region Static initializers

    @NonNull static public RoomManager getInstance(@NonNull Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new RoomManager(context.getApplicationContext());
        }

        return instance;
    }

    //endregion




    //region Public methods

    static public void checkRoomResponse(Pair<Integer, Object> result) throws RoomNotExistsException, UnknownErrorException {
        // 200 returns normally, 202 throws RoomNotExistsException, and result and its status must
        // be non-null.
        Integer status     = result.first;
        Object  resultData = result.second;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                break;
            case 202:
                throw new RoomNotExistsException();
            default:
                // For a NetworkResponse with a body, the message is the error_info string of the
                // JSON body; e.g. {"error_info":"room locked"} gives the message room locked. The
                // UnknownErrorException thrown inside the try is not a JSONException, so it passes
                // the catch untouched.
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse) resultData;

                    if (error.data != null) {
                        try {
                            throw new UnknownErrorException(new JSONObject(new String(error.data)).getString("error_info"));
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks error_info; the
                            // JSONException becomes the cause instead of a message.
                            throw new UnknownErrorException(e);
                        }
                    }
                }

                throw new UnknownErrorException();
        }
    }

    /**
     * On 200 the payload must be a JSONObject, which is read into a new Room; 515 means
     * DuplicatedRoomNameException. Other statuses are handled as in checkRoomResponse.
     */
    @NonNull static public Room parseRoom(Pair<Integer, Object> result) throws DuplicatedRoomNameException, UnknownErrorException {
        Integer status     = result.first;
        Object  resultData = result.second;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                Room room = new Room();
                room.readFromJson((JSONObject) resultData);
                return room;
            case 515:
                throw new DuplicatedRoomNameException();
            default:
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse) resultData;

                    if (error.data != null) {
                        try {
                            throw new UnknownErrorException(new JSONObject(new String(error.data)).getString("error_info"));
                        } catch (JSONException e) {
                            throw new UnknownErrorException(e);
                        }
                    }
                }

                throw new UnknownErrorException();
        }
    }

    //endregion
}
