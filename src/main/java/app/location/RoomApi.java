/*
 * Blocking room operations. createRoom and updateRoom each queue a request on the application's
 * queue, then wait on a one-slot Pair array until a response or error handler fills it, so the
 * calling thread stays blocked until then. listRoomTypes makes no request and returns one Room per
 * RoomType, looked up by code.
 */
package app.location;

import android.content.Context;
import android.util.Pair;

import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;
import app.requests.RoomCreateErrorListener;
import app.requests.RoomJsonRequest;
import app.requests.RoomSaveRequest;
import app.requests.RoomUpdateErrorListener;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.RoomManager;
import com.sylemex.sentiolibrary.models.Room;

import database.MainApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomApi {
    public final Room createRoom(Context context, Room room) throws RoomManager.DuplicatedRoomNameException,
            RoomManager.UnknownErrorException {
        final RoomManager instance = RoomManager.getInstance(context);
        String name = room.name;
        String locUid = room.locUid;
        Room.RoomType roomType = room.type;
        instance.getClass();
        // This one-element array is both the result slot and the lock. The handlers are given the
        // same array, so they must set the slot and notify on it.
        final Pair[] responseHolder = new Pair[1];
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("name", name);
            jSONObject.put("loc_uid", locUid);
            // The room type is sent as its enum code, not its name.
            jSONObject.put("type", roomType.code);
            RoomJsonRequest apiJsonRequest = new RoomJsonRequest(instance,
                    instance.context.getString(R.string.api_url) + "/api/1.0/room/create", jSONObject, new ConfigResponseHandler(responseHolder, 10), new RoomCreateErrorListener(instance.context, responseHolder));
            MainApplication mainApplication = MainApplication.instance;
            mainApplication.enqueue(apiJsonRequest);
            try {
                // The wait is inside the lock on responseHolder; the handlers must notify on the same
                // array or this never returns.
                synchronized (responseHolder) {
                    // The loop re-checks the slot after every wake-up, so a spurious wake or an
                    // early notify cannot read an empty slot.
                    while (responseHolder[0] == null) {
                        responseHolder.wait();
                    }
                    return RoomManager.parseRoom(responseHolder[0]);
                }
            } catch (InterruptedException e) {
                // An interruption while waiting is reported as UnknownErrorException wrapping it,
                // and no room is returned.
                throw new RoomManager.UnknownErrorException(e);
            }
        } catch (JSONException e2) {
            // A failure while building the JSON body also becomes UnknownErrorException, and in
            // that case the request is never queued.
            throw new RoomManager.UnknownErrorException(e2);
        }
    }

    /**
     * Assumes the type codes run from 1 to the number of RoomType values. For example, three types
     * look up codes 1, 2 and 3, and each name is resolved back through valueOf.
     */
    public final ArrayList listRoomTypes() {
        ArrayList arrayList = new ArrayList();
        for (int i = 1; i <= Room.RoomType.values().length; i++) {
            arrayList.add(new Room(Room.RoomType.valueOf(Room.RoomType.nameForCode(i))));
        }
        return arrayList;
    }

    public final void updateRoom(Context context, Room room) throws RoomManager.RoomNotExistsException,
            RoomManager.UnknownErrorException {
        RoomManager instance = RoomManager.getInstance(context);
        String uid = room.uid;
        Room.RoomType roomType = room.type;
        final Pair[] responseHolder = new Pair[1];
        // The URL is the api_url resource followed by the update path, built into a new
        // StringBuilder.
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(instance.context, R.string.api_url, new StringBuilder(), "/api/1.0/room/update");
        RoomSaveRequest roomSaveRequest = new RoomSaveRequest(
                instance,
                url,
                new CardResponseHandler(responseHolder, 11),
                new RoomUpdateErrorListener(instance.context, responseHolder),
                uid,
                roomType);
        MainApplication mainApplication = MainApplication.instance;
        mainApplication.enqueue(roomSaveRequest);
        synchronized (responseHolder) {
            try {
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Integer valueOf = Integer.valueOf(-1);
                responseHolder[0] = new Pair<>(valueOf, null);
            }
            // The response is checked while the lock is still held, so the handlers cannot replace
            // the slot during the check.
            RoomManager.checkRoomResponse(responseHolder[0]);
        }
    }
}
