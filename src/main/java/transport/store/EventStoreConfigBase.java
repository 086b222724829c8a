package transport.store;

/**
 * Limits of the event store: its size, how many events one load reads, how long to wait for the
 * database lock, how old events may get before clean-up and how large one payload row may be.
 */
public abstract class EventStoreConfigBase {
  /** 10 MB of storage, loads of 200 events, 10 s lock wait, 7 days of age, 80 KB per row. */
  public static final EventStoreConfig DEFAULT =
      new EventStoreConfig(10L * 1024 * 1024, 200, 10000, 7L * 24 * 60 * 60 * 1000, 80 * 1024);

  /**
   * DEFAULT works out to 10485760 bytes of storage, 604800000 ms of age and 81920 bytes per row.
   */
  public abstract long getMaxStorageSizeInBytes();

  public abstract int getLoadBatchSize();

  public abstract int getCriticalSectionEnterTimeoutMs();

  public abstract long getEventCleanUpAge();

  public abstract int getMaxBlobByteSizePerRow();
}
