package app.resource;

/**
 * A loaded resource held by the image cache.
 */
public interface ImageResource<T> {

    T get();

    /** Size in the cache's units. */
    int getSize();

    /** Releases what the resource holds. */
    void recycle();
}
