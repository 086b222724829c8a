/*
 * Keeps an ordered list of intents together with the context it was built for, and lets callers
 * iterate them through the list's own iterator. The nested interface lets a screen supply its
 * parent intent.
 */
package app.tasks3;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntentBackStack implements Iterable<Intent> {
    public final ArrayList<Intent> intents = new ArrayList<>();
    public final Context sourceContext;

    public IntentBackStack(Context context) {
        this.sourceContext = context;
    }

    @Override
    @Deprecated
    public final Iterator<Intent> iterator() {
        return intents.iterator();
    }

    public interface ParentActivityProvider {
        Intent getSupportParentActivityIntent();
    }
}
