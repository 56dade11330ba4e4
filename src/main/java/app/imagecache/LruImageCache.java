/*
 * Holds image resources in an LRU cache weighted by each resource's own size, and reports each
 * entry passed to entryRemoved to an optional listener.
 */
package app.imagecache;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;

import app.common.LruCache;
import app.key.CacheKey;
import app.resource.ImageResource;

public class LruImageCache extends LruCache<CacheKey, ImageResource<?>>
        implements ImageCache {

    private ImageCacheListener listener;

    @Override
    protected void entryRemoved(CacheKey key, ImageResource<?> oldValue) {
        // Without a listener, removed entries are dropped silently.
        if (listener != null) {
            listener.onEvicted(oldValue);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void trimMemory(int level) {
        // Levels from TRIM_MEMORY_MODERATE upward empty the cache, and levels from
        // TRIM_MEMORY_BACKGROUND below that halve it, so a cache with maxSize 8000 trims to 4000;
        // lower levels leave it untouched.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clear();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(maxSize() / 2);
        }
    }

    public LruImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(ImageResource<?> value) {
        // Weights are in getSize units, so the maxSize passed to the constructor must use the same
        // units.
        return value.getSize();
    }

    @Override
    public void setListener(ImageCacheListener listener) {
        this.listener = listener;
    }
}
