package app.core;

/**
 * The resource that SharedInstanceHolder shares: a capacity and an optional owner.
 */
public final class SharedResource {
    public final int capacity;
    public final Object owner;

    public SharedResource(int capacity, Object owner) {
        this.capacity = capacity;
        this.owner = owner;
    }
}
