package scan;

import java.util.concurrent.TimeUnit;

/** Defaults of the beacon scan settings the superuser screen edits. */
public final class ScanDefaults {
    /** How often the beacon scan is rebuilt ("beacon_refresh_interval"); the beacon service's interval. */
    public static final long DEFAULT_BEACON_REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5L);

    /**
     * Holds constants only; the private constructor keeps the class from being created.
     */
    private ScanDefaults() {
    }
}
