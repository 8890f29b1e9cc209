package app.pool;

/**
 * An entry of an owner's fixed table of pooled items.
 */
public final class PooledItem {
}
