package app.invitations;

/**
 * The screen that picks the rooms of an invitation (InvitationRoomSelectionActivity), as seen by its presenter and list.
 */
public interface RoomSelectionView { }
