/*
 * Keeps up to maxPoolSize released objects in an array used as a stack. release pushes at index
 * poolSize and acquire pops the last entry, so the most recently released object is handed out
 * first.
 */
package app.core;

import androidx.core.util.Pools;

public class ObjectPool3 implements Pools.Pool {
    public int poolSize;
    public final Object[] pool;

    public ObjectPool3(int maxPoolSize) {
        // A size of zero or less is rejected, so the array always has at least one slot.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    public final boolean isInPool(Object instance) {
        for (int i = 0; i < this.poolSize; i++) {
            // Compares by identity, so an equal but distinct object does not count as already
            // pooled.
            if (this.pool[i] == instance) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object acquire() {
        int size = this.poolSize;
        if (size <= 0) {
            return null;
        }
        int lastIndex = size - 1;
        Object[] objects = this.pool;
        Object instance = objects[lastIndex];
        // Clears the slot so the pool keeps no reference to an object it has handed out.
        objects[lastIndex] = null;
        this.poolSize = size - 1;
        return instance;
    }

    @Override
    public boolean release(Object instance) {
        if (!isInPool(instance)) {
            int size = this.poolSize;
            Object[] objects = this.pool;
            if (size < objects.length) {
                objects[size] = instance;
                this.poolSize = size + 1;
                return true;
            }
            // A full pool leaves the object out and reports false; the caller keeps it.
            return false;
        }
        throw new IllegalStateException("Already in the pool!");
    }
}
