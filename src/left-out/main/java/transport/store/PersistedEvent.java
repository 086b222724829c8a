/*
 * Immutable value pairing a row id with its transport context and event, rejecting a null context
 * or event at construction; equality and hashing both use these three fields.
 */
package transport.store;

public final class PersistedEvent extends StoredEvent {

  public final long id;
  public final x5.k_2 transportContext;
  public final x5.g_2 event;

  public PersistedEvent(
      long id,
      x5.k_2 transportContext,
      x5.g_2 event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public final long getId() {
    return id;
  }

  @Override
  public final x5.k_2 getTransportContext() {
    return transportContext;
  }

  @Override
  public final x5.g_2 getEvent() {
    return event;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any StoredEvent, so objects of other implementations with equal id, context and
    // event compare equal.
    if (o instanceof StoredEvent) {
      StoredEvent that = (StoredEvent) o;
      return (this.id == that.getId())
          && (this.transportContext.equals(that.getTransportContext()))
          && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long id into the int hash by XOR of its two halves; the compound assignment keeps
    // the low 32 bits, so id 0x1_0000_0002 contributes 3.
    h$ ^= (id >>> 32) ^ id;
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id
        + ", "
        + "transportContext=" + transportContext
        + ", "
        + "event=" + event
        + "}";
  }

}
