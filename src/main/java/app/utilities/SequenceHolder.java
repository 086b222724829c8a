package app.utilities;

/**
 * Holds a shared counter instance.
 */
public final class SequenceHolder {
    /**
     * Shared across the whole process, so every caller sees and changes the same count.
     */
    public static final Counter counter = new Counter();
}
