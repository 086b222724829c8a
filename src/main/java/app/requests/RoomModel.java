/*
 * Wraps a Room as an UnsupportedDevice that carries only the room's uid.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Room;

import app.device.UnsupportedDevice;

public final class RoomModel extends UnsupportedDevice {
    public RoomModel(Room room) {
        this.roomUid = room.uid;
    }
}
