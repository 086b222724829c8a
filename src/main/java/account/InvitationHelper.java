package account;

/**
 * The invitation helper of SessionHolder. Its calls (InvitationManager.listInvitationsFiltered,
 * fetchSat) were inlined into the tasks that use it, which only check it is there.
 */
public final class InvitationHelper {
}
