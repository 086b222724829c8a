package transport.store;

import com.google.auto.value.AutoValue;

/**
 * {@link x5.g_2} with an id.
 *
 * <p>This class represents a row in {@link transport.store.EventStore}.
 */
@AutoValue
public abstract class StoredEvent {

  /**
   * Identifies the event's row in the store.
   */
  public abstract long getId();

  public abstract x5.k_2 getTransportContext();

  public abstract x5.g_2 getEvent();
}
