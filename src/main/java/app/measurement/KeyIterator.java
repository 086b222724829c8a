/*
 * Iterates the keys of a ParamBundle's values map read-only: hasNext and next delegate to the key
 * set's iterator, and remove always throws.
 */
package app.measurement;

import java.util.Iterator;

public final class KeyIterator implements Iterator {
    public final Iterator<String> keyIterator;

    public KeyIterator(ParamBundle paramBundle) {
        this.keyIterator = paramBundle.values.keySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.keyIterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.keyIterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
