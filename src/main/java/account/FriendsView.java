package account;

/**
 * The friends screen as FriendsHost and LocationShareAdapter know it (UserFriendsActivity).
 * Marker interface with no members.
 */
public interface FriendsView {}
