package app.zalnovel.tasks;

/**
 * A listener with no members (the shrunk androidx.sqlite callback it stood for is not part of this
 * build).
 */
public final class EmptyListener {
}
