package transport.store;


import qd.d_2;

/** Supplies the schema version. */
public final class SchemaVersionSupplier implements d_2{
  public static final SchemaVersionSupplier INSTANCE = new SchemaVersionSupplier();

  @Override
  public Object get() {
    // Always supplies 4.
    return 4;
  }
}
