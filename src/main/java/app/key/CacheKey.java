package app.key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Identifies a cached image. Implementations are map keys, so they define equals and hashCode.
 */
public interface CacheKey {

    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
