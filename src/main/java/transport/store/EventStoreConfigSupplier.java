/*
 * Provider that hands out the shared EventStoreConfigBase.DEFAULT config, throwing
 * NullPointerException instead of returning null when that field is unset.
 */
package transport.store;

import qd.Provider;

/** Supplies the EventStoreConfig instance. */

public final class EventStoreConfigSupplier implements Provider {
  public static final EventStoreConfigSupplier INSTANCE = new EventStoreConfigSupplier();

  @Override
  public Object get() {
    EventStoreConfig temp = EventStoreConfigBase.DEFAULT;
    if (temp == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return temp;
  }
}
