package account;

/**
 * The help screen as SessionHolder and its tasks know it (HelpActivity). Marker interface with no
 * members.
 */
public interface LoginHost {}
