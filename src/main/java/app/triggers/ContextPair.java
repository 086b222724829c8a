/*
 * Bundles an Android Context with a TriggerListLoader so both can travel together as one argument.
 */
package app.triggers;

import android.content.Context;

public final class ContextPair {
    public final Context context;
    public final TriggerListLoader helper;

    public ContextPair(Context context, TriggerListLoader helper) {
        this.context = context;
        this.helper = helper;
    }
}
