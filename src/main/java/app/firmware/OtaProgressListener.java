package app.firmware;

/**
 * Progress of a firmware transfer (FirmwareWriteThread): percent done, then complete or failure.
 * Every method has an empty default.
 */
public interface OtaProgressListener {
    /**
     * percent is the share of the firmware written so far. Implementations override only the
     * callbacks they need.
     */
    default void onProgress(int percent) {
    }

    default void onComplete() {
    }

    default void onFailure() {
    }
}
