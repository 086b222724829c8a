package app.triggers;

import android.content.Context;

/**
 * A request context.
 */
public final class RequestContext
{
    /**
     * Holds the application context used for requests, together with the selection context that
     * owns it.
     */
    public final Context appContext;
    public final UserSelectionContext selectionContext;

    /**
     * Constructor.
     *
     * @param appContext The application context
     * @param selectionContext The user selection context
     */
    public RequestContext(Context appContext, UserSelectionContext selectionContext)
    {
        // The two contexts point at each other. UserSelectionContext creates this object and
        // passes itself in.
        this.appContext = appContext;
        this.selectionContext = selectionContext;
    }
}
