package app.measurement;

import android.os.Bundle;

import java.util.Iterator;

/**
 * The parameters of a measurement event, kept in a Bundle; iterating gives its keys, read-only.
 */
public final class ParamBundle implements Iterable<String> {
    public final Bundle values;

    public ParamBundle(Bundle values) {
        this.values = values;
    }

    @Override
    public Iterator<String> iterator() {
        // Each call gives a fresh KeyIterator over the bundle's keys.
        return new KeyIterator(this);
    }
}
