/*
 * Builds the room-editing state from the activity's intent. The room comes from the "room"
 * parcelable extra, or is a new Room bound to the current location. The RoomContext passed in must
 * also be an Activity and a Context, because it is cast to both.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

public final class RoomEditPresenter {
    public final RoomContext activity;
    public final RoomApi api;
    public final Room room;
    public final boolean creating;

    public RoomEditPresenter(RoomContext roomActivityContract) {
        this.activity = roomActivityContract;
        this.api = new RoomApi();
        Intent intent = ((Activity) roomActivityContract).getIntent();
        if (intent.hasExtra("room")) {
            this.room = (Room) intent.getParcelableExtra("room");
        } else {
            Room newRoom = new Room();
            this.room = newRoom;
            newRoom.locUid = Location.getCurrentLocationUID((Context) roomActivityContract);
        }
        // creating is true unless the "update" extra is true, and it does not depend on whether a
        // "room" extra was present.
        this.creating = !intent.getBooleanExtra("update", false);
    }
}
