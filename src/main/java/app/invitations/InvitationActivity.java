package app.invitations;

/**
 * The screen that creates or edits an invitation (InvitationCreationActivity), as seen by InvitationSession and its toasts.
 */
public interface InvitationActivity { }
