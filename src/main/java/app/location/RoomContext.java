package app.location;

/**
 * Screen a RoomEditPresenter works for: the room creation screen (LocationRoomCreateActivity).
 * The presenter's tasks cast it back to the activity (or to Context).
 */
public interface RoomContext {
}
