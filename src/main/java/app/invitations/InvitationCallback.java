/*
 * Empty callback type with no methods; InvitationHolder keeps one instance of it under three field
 * names.
 */
package app.invitations;

public interface InvitationCallback {
}
