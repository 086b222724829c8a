package account;

/**
 * The new-user landing screen as its presenter and tasks know it (NewUserLandingActivity).
 */
public interface ContextHolder {

    /**
     * Tells the user the invitation is already theirs.
     */
    void showInvitationExistsError();

    /**
     * Tells the user something went wrong.
     */
    void showUnknownError();
}
