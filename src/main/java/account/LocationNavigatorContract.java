package account;

/**
 * What UserAccountManager reports back to (LocationNavigator). Marker interface with no members.
 */
public interface LocationNavigatorContract {}
