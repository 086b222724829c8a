package account;

/**
 * The profile store of SettingsHolder. Its call (the profile update) was inlined into the task
 * that uses it, which only checks it is there.
 */
public final class ProfileTask {
}
