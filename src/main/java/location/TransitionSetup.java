package location;

/** Start of building an ActivityTransition (its Builder); nothing to prepare in this version. */
public final class TransitionSetup {
    private TransitionSetup() {
    }

    /**
     * Does nothing; safe to call at any point, any number of times.
     */
    public static void prepare() {
    }
}
