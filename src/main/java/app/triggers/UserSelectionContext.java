package app.triggers;

import com.sylemex.zalnovel.triggers.UserSelectionActivity;

/**
 * A user selection context.
 */
public final class UserSelectionContext
{

    /**
     * Ties a user selection screen to a request context built from its application context.
     */
    public final UserSelectionActivity activity;
    public final RequestContext requestContext;

    /**
     * @param activity The user selection activity which is the caller of this context
     */
    public UserSelectionContext(UserSelectionActivity activity)
    {
        this.activity = activity;
        // `this` escapes the constructor here, so the RequestContext must not read from the
        // selection context before this constructor ends.
        this.requestContext = new RequestContext(
                activity.getApplicationContext(),
                this
        );
    }
}
