/*
 * Fixed-capacity stack of reusable objects with no locking: acquire pops the most recently
 * released instance or returns null when empty, and release pushes one, throwing
 * IllegalStateException for an instance already pooled.
 */
package app.util;

public class ObjectPool<T>
{
    public final Object[] items;

    public int size;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) items[lastPooledIndex];
            items[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    /**
     * The duplicate check is by identity over the pooled entries; a full pool returns false and
     * does not keep the instance.
     */
    public boolean release(T instance) {
        for (int i = 0; i < size; i++) {
            if (items[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        return false;
    }
}
