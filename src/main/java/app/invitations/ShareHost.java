package app.invitations;

/**
 * The screen that transfers a location (TransferLocationActivity), as seen by InvitationSharer.
 */
public interface ShareHost { }
