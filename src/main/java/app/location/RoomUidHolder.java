/*
 * Represents a room as an UnsupportedDevice whose only state set here is the room's uid, copied at
 * construction.
 */
package app.location;

import app.device.UnsupportedDevice;

import com.sylemex.sentiolibrary.models.Room;

public final class RoomUidHolder extends UnsupportedDevice {

    public RoomUidHolder(Room room) {
        this.roomUid = room.uid;
    }
}
