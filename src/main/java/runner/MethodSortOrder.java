/*
 * Names three orderings for test methods, each holding a MethodSorter comparator. JVM holds null,
 * so getComparator can return null.
 */
package runner;

import app.reflect.MethodSorter;

import java.lang.reflect.Method;
import java.util.Comparator;

public enum MethodSortOrder {
    NAME_ASCENDING(MethodSorter.byName),
    JVM(null),
    DEFAULT(MethodSorter.byNameHash);

    private final Comparator<Method> comparator;

    private MethodSortOrder(Comparator<Method> comparator) {
        this.comparator = comparator;
    }

    public Comparator<Method> getComparator() {
        return this.comparator;
    }
}
