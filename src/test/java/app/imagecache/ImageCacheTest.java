/*
 * Covers LruImageCache's size-bounded eviction, its eviction listener and its trimMemory levels,
 * and CacheKeyHasher's digest of a key. Key feeds its id to a MessageDigest and compares by id,
 * with a null id compared as the text "null". image wraps a name with a size that the cache counts
 * against its limit.
 */
package app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ComponentCallbacks2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.key.CacheKey;
import app.resource.ImageResource;
import org.junit.Test;

public class ImageCacheTest {

    static final class Key implements CacheKey {
        final String id;

        Key(String id) { this.id = id; }

        /**
         * A null id makes updateDigest throw, which the hasher test uses to get a null hash.
         */
        public void updateDigest(MessageDigest digest) throws UnsupportedEncodingException {
            if (id == null) {
                throw new UnsupportedEncodingException();
            }
            digest.update(id.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) { return o instanceof Key && String.valueOf(id).equals(String.valueOf(((Key) o).id)); }

        @Override
        public int hashCode() { return String.valueOf(id).hashCode(); }
    }

    /**
     * get returns the name so tests can tell entries apart, and getSize is the weight counted
     * against the limit.
     */
    static ImageResource<String> image(final String name, final int size) {
        return new ImageResource<String>() {
            public String get() { return name; }

            public int getSize() { return size; }

            public void recycle() { }
        };
    }

    @Test
    public void leastRecentlyUsedImagesAreEvictedBySize() {
        // Limit 10, entries of size 4: a and b fill 8, reading a makes b the oldest, and adding c
        // (12 in total) evicts b.
        LruImageCache cache = new LruImageCache(10);
        List<Object> evicted = new ArrayList<>();
        cache.setListener(value -> evicted.add(value.get()));
        cache.put(new Key("a"), image("a", 4));
        cache.put(new Key("b"), image("b", 4));
        cache.get(new Key("a"));
        cache.put(new Key("c"), image("c", 4));

        assertEquals(List.of("b"), evicted);
        assertEquals("a", cache.get(new Key("a")).get());
        assertNull(cache.get(new Key("b")));

        // Replacing key a also hands the old value to the listener, although the total of 5 is
        // under the limit.
        cache.put(new Key("a"), image("a2", 1));
        assertEquals(List.of("b", "a"), evicted);
    }

    @Test
    public void trimMemoryHalvesInBackgroundAndClearsWhenModerate() {
        LruImageCache cache = new LruImageCache(8);
        // Four entries of size 2 fill the limit of 8 exactly.
        for (String id : new String[]{"a", "b", "c", "d"}) {
            cache.put(new Key(id), image(id, 2));
        }
        // UI_HIDDEN leaves the entries in place, and the read moves a to the newest end: b, c, d,
        // a.
        cache.trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals("a", cache.get(new Key("a")).get());

        // BACKGROUND halves the cache to 4, evicting the oldest two, b and c, and leaving d and a.
        cache.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertNull(cache.get(new Key("b")));
        assertNull(cache.get(new Key("c")));
        assertEquals("a", cache.get(new Key("a")).get());

        // MODERATE empties the cache.
        cache.trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertNull(cache.get(new Key("a")));
        assertNull(cache.get(new Key("d")));
    }

    @Test
    public void keyHashIsSha256HexAndRemembered() {
        CacheKeyHasher hasher = new CacheKeyHasher();
        String hash = hasher.hashOf(new Key("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash);
        // The same String object comes back for an equal key, so the hash is remembered through
        // Key's equals and hashCode rather than computed again.
        assertSame(hash, hasher.hashOf(new Key("abc")));
        // A digest failure yields null.
        assertNull(hasher.hashOf(new Key(null)));
    }
}
