package app.invitations;

/**
 * The screen that lists a location's invitations and groups (InvitationListActivity), as seen by its presenter, pager and fragments.
 */
public interface InvitationListView { }
