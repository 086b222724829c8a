package app.zalnovel.tasks;

/**
 * Adds no members to v3.f.
 */
public final class EmptyListener implements v3.f {
}
