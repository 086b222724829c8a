package transport.store;

import qd.d_2;

public final class EventStoreNameSupplier implements d_2 {
  public static final EventStoreNameSupplier INSTANCE = new EventStoreNameSupplier();

  @Override
  public Object get() {
    // Returns the same fixed name on every call.
    return "com.google.android.datatransport.events";
  }
}
