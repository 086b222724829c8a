/*
 * Provider whose get always returns the same fixed event store name string, shared through
 * INSTANCE.
 */
package transport.store;

import qd.Provider;

public final class EventStoreNameSupplier implements Provider {
  public static final EventStoreNameSupplier INSTANCE = new EventStoreNameSupplier();

  @Override
  public Object get() {
    return "com.google.android.datatransport.events";
  }
}
