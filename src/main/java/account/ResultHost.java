package account;

/**
 * The account creation screen as ResultSender knows it (AccountCreateActivity). Marker interface
 * with no members.
 */
public interface ResultHost {}
