/*
 * Holds the transitions to watch, plus a tag and a clients list; the constructor rejects a null or
 * empty transitions list with IllegalArgumentException.
 */
package location;

import java.util.ArrayList;
import java.util.List;

/** The activity transitions to watch (Play services' ActivityTransitionRequest). */
public final class TransitionRequest {
    public final String tag;
    public final List<TransitionSpec> transitions;
    public final List<Object> clients;

    public TransitionRequest(String tag, List<TransitionSpec> transitions, List<Object> clients) {
        if (transitions == null || transitions.isEmpty()) {
            throw new IllegalArgumentException("transitions can't be null or empty.");
        }
        this.tag = tag;
        // The transitions are copied into a new list, so later changes to the caller's list leave
        // this request as it was; clients is kept as passed.
        this.transitions = new ArrayList<>(transitions);
        this.clients = clients;
    }
}
