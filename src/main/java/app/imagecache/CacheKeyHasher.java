/*
 * Turns a CacheKey into the hex form of its SHA-256 digest and memoizes results in an LruCache
 * built with size 1000, so repeated keys skip rehashing.
 */
package app.imagecache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.common.ByteUtils;
import app.common.LruCache;
import app.key.CacheKey;

class CacheKeyHasher {

    private final LruCache<CacheKey, String> hashCache = new LruCache<CacheKey, String>(
            1000);

    public String hashOf(CacheKey key) {
        String result;
        // The lock covers only lookup and put, so hashing runs unlocked, and two threads missing
        // on the same key may both compute and store the same string.
        synchronized (hashCache) {
            result = hashCache.lookup(key);
        }

        if (result == null) {
            try {
                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                key.updateDigest(digester);
                result = ByteUtils.toHex(digester.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (hashCache) {
                hashCache.put(key, result);
            }
        }

        return result;
    }
}
