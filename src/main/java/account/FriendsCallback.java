package account;

/**
 * What FriendsLoader hands the loaded friends to (FriendsHost). Marker interface with no members.
 */
public interface FriendsCallback {}
