package app.decorations;

/**
 * Space in pixels that ListItemDecoration leaves between list items.
 */
public final class SpacingProvider {
    /**
     * Already in pixels; ListItemDecoration applies it with no density conversion.
     */
    public final int px;

    public SpacingProvider(int px) {
        this.px = px;
    }
}
