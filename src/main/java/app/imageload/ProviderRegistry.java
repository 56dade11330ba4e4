/*
 * Maps a pair of classes to a codec provider and falls back to the shared empty provider when a
 * pair has no registration, so get never returns null.
 */
package app.imageload;

import util.ClassPairKey;

import java.util.HashMap;
import java.util.Map;

public class ProviderRegistry {
    private static final ClassPairKey lookupKey = new ClassPairKey();
    private final Map<ClassPairKey, CodecProvider<?, ?>> factories =
            new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T, Z> CodecProvider<T, Z> get(Class<T> dataClass, Class<Z> resourceClass) {
        CodecProvider<T, Z> result;
        // The static lookup key is shared by every registry instance, so it is mutated only while
        // holding its own lock. register stores a fresh key instead.
        synchronized (lookupKey) {
            lookupKey.set(dataClass, resourceClass);
            result = (CodecProvider<T, Z>) factories.get(lookupKey);
        }

        if (result == null) {
            result = EmptyLoadProvider.empty();
        }

        return result;
    }

    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, CodecProvider<T, Z> factory) {
        factories.put(new ClassPairKey(dataClass, resourceClass), factory);
    }
}
