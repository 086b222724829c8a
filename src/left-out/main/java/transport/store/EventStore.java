package transport.store;

import java.io.Closeable;

/** An interface for storing {@link x5.g_2} objects persistently. */
public interface EventStore extends Closeable {
  /**
   * Persist an event with given transport context.
   *
   * @param transportContext The transport context of the event will be tied to.
   * @param event The event to be persisted.
   */
  PersistedEvent persist(x5.k_2 transportContext, x5.g_2 event);

  /** Returns all {@link x5.k_2} from the store. */
  Iterable<x5.k_2> getAllTransportContexts();

  /**
   * Load a batch of events with given transport context.
   *
   * @param transportContext The transport context.
   * @return The loaded batch of events.
   */
  Iterable<StoredEvent> loadBatch(x5.k_2 transportContext);

  /**
   * Returns whether there are any events for a given {@link x5.k_2}.
   *
   * @param transportContext The {@link x5.k_2} to filter by.
   */
  boolean hasPendingEvents(x5.k_2 transportContext);

  /**
   * Record successfully processed events.
   *
   * @param events Successfully processed events.
   */
  void recordSuccess(Iterable<StoredEvent> events);

  /**
   * Record events failed to be processed.
   *
   * @param events Failed events.
   */
  void recordFailure(Iterable<StoredEvent> events);

  /** Clean up the store. */
  int cleanUp();

  /**
   * Get the next call time.
   *
   * @param transportName The transport context whose call time is requested.
   */
  long getNextCallTime(x5.k_2 transportName);

  /**
   * Record the next call time for a given transport context.
   *
   * @param nextCallTimeEpochMillis The next call time.
   * @param transportContext The transport context.
   */
  void recordNextCallTime(long nextCallTimeEpochMillis, x5.k_2 transportContext);
}
