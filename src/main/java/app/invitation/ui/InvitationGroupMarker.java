/*
 * An empty marker interface with no members, so it adds no behavior.
 */
package app.invitation.ui;

public interface InvitationGroupMarker { }
