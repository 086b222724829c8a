package transport.store;

import java.util.List;

import qd.d_2;

/** Supplies the schema version. */
public final class SchemaVersionSupplier implements d_2{
  public static final SchemaVersionSupplier INSTANCE = new SchemaVersionSupplier();

  @Override
  public Object get() {
    List<s_2.a_2> entries = s_2.q;
    // Always supplies 4.
    return 4;
  }
}
