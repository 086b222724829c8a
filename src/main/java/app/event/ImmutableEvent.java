/*
 * Holds an event's payload and priority as an immutable Event whose code is fixed to null.
 * Equality is checked against any Event through its getters, so an instance can equal another
 * Event subclass that carries the same code, payload and priority. hashCode mixes the same three
 * fields.
 */
package app.event;

public final class ImmutableEvent<T> extends Event<T> {
    /**
     * Always null, so getCode returns null and equals only matches events whose code is also null.
     */
    public final Integer code = null;
    public final T payload;
    public final Priority priority;

    public ImmutableEvent(T payload, Priority priority) {
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public String toString() {
        return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + "}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            Event<?> that_ = (Event<?>) o;
            return (this.code == null ? that_.getCode() == null : this.code.equals(that_.getCode()))
                    && this.payload.equals(that_.getPayload())
                    && this.priority.equals(that_.getPriority());
        }
        return false;
    }

    public int hashCode() {
        int h_ = this.code == null ? 0 : this.code.hashCode();
        h_ ^= 1000003;
        h_ *= 1000003;
        h_ ^= this.payload.hashCode();
        h_ *= 1000003;
        return h_ ^ this.priority.hashCode();
    }
}
