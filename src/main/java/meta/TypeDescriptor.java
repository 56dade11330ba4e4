/*
 * Abstract source of an AbstractDescriptor. forClass returns a LazyProvider for the given class,
 * passing false.
 */
package meta;

import app.lazy.LazyProvider;

public abstract class TypeDescriptor {

    public static TypeDescriptor forClass(final Class<?> clazz) {
        return new LazyProvider(clazz, false);
    }

    /**
     * Get a {@link AbstractDescriptor}
     */
    public abstract AbstractDescriptor getDescriptor();
}
