package account;

/**
 * Marker type; the layout listener casts it to UserLoginActivity.
 */
public interface KeyboardVisibilityListener {
    // Callback for keyboard visibility changes
}
