package app.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe integer counter starting at zero.
 */
public final class Counter {
    /**
     * Atomic so that several threads can increment it without losing updates.
     */
    public final AtomicInteger value = new AtomicInteger(0);
}
