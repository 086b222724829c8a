package app.location;

/**
 * Screen whose room a RoomCustomizationPresenter edits (RoomSettingsActivity); the presenter's
 * tasks cast it back to the activity.
 */
public interface RoomCustomizationView {
}
