package app.pool;

import androidx.core.util.Pools;

/**
 * A pool of up to maxPoolSize released objects; kind tells the pools of one owner apart.
 */
public final class ObjectPool<T> extends Pools.SimplePool<T> {
    public final int kind;

    public ObjectPool(int maxPoolSize, int kind) {
        super(maxPoolSize);
        this.kind = kind;
    }
}
