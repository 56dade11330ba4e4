package app.descriptors;

import junit.runner.ErrorRunner;
import meta.AbstractDescriptor;
import meta.DescribedBy;
import runner.MethodRunner;

/**
 * Makes the descriptor that runs a test class: the one its DescribedBy annotation names, built
 * with the class as its argument, else a MethodRunner. A class that cannot be set up gets an
 * ErrorRunner that reports why. Every descriptor is built anew.
 */
public class DescriptorFactory {

    public DescriptorFactory(boolean cacheEnabled) {
    }

    public AbstractDescriptor create(Class<?> testClass) {
        try {
            DescribedBy describedBy = testClass.getAnnotation(DescribedBy.class);
            if (describedBy != null) {
                return describedBy.value().getConstructor(Class.class).newInstance(testClass);
            }
            return new MethodRunner(testClass);
        } catch (Throwable e) {
            return new ErrorRunner(testClass, e);
        }
    }
}
