/*
 * Supplies a descriptor for one class. It builds the descriptor on first request through
 * DescriptorFactory with the cache flag and returns the same object afterward.
 */
package app.lazy;

import app.descriptors.DescriptorFactory;
import meta.AbstractDescriptor;
import meta.TypeDescriptor;

public class LazyProvider extends TypeDescriptor {
    private final boolean cacheEnabled;

    private final Object lock = new Object();

    private final Class<?> type;

    private volatile AbstractDescriptor instance;

    public LazyProvider(Class<?> type, boolean cacheEnabled) {
        this.type = type;
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public AbstractDescriptor getDescriptor() {
        // The volatile field makes a finished descriptor visible to other threads, and the second
        // check under the lock stops two threads from both creating one. If create returns null,
        // the next call tries again.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    DescriptorFactory provider = new DescriptorFactory(cacheEnabled);
                    instance = provider.create(type);
                }
            }
        }
        return instance;
    }
}
