package app.utilities;

/**
 * Something whose shown state is refreshed on the main thread: UiTaskRunnable case 2 calls update()
 * on the Callback's outer object.
 */
public interface ModelUpdater {

    /**
     * Called on the main thread, so it may touch views directly.
     */
    void update();

    /** What is posted to UiTaskRunnable(2, callback). */
    final class Callback {
        public final ModelUpdater outer;

        public Callback(ModelUpdater outer) {
            this.outer = outer;
        }
    }
}
