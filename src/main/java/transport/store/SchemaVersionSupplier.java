/*
 * Provider returning the schema version 4, boxed as an Integer, shared through INSTANCE.
 */
package transport.store;


import qd.Provider;

/** Supplies the schema version. */
public final class SchemaVersionSupplier implements Provider{
  public static final SchemaVersionSupplier INSTANCE = new SchemaVersionSupplier();

  @Override
  public Object get() {
    return 4;
  }
}
