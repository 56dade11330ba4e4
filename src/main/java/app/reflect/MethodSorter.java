package app.reflect;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import app.testing.Fixture;

/** Utility class for sorting the methods retrieved via reflection.
 */
public class MethodSorter {

    /** Orders the methods by the hash codes of their names, then by name and parameters. */
    public static final Comparator<Method> byNameHash = new Comparator<Method>() {
            // Ties on the hash fall through to byName, which is read at call time, so its being
            // declared after this field does no harm.
            public int compare(Method m1, Method m2) {
                int result;
                int hash1 = m1.getName().hashCode();
                int hash2 = m2.getName().hashCode();
                if (hash1 != hash2) {
                    // Uses explicit -1 and 1 rather than hash1 - hash2, which can overflow, for
                    // example Integer.MIN_VALUE minus 1.
                    result = hash1 < hash2 ? -1 : 1;
                } else {
                    result = byName.compare(m1, m2);
                }
                return result;
            }
        };

    /** Orders the methods using compareTo on their names and parameters. */
    public static final Comparator<Method> byName = new Comparator<Method>() {
            // Names alone tie for overloads; toString adds the parameter types, which separates
            // them.
            public int compare(Method m1, Method m2) {
                /* First compare by method name. */
                int result = m1.getName().compareTo(m2.getName());
                if (result != 0) {
                    return result;
                }
                /* If names match, then compare the string representations of
                 * the methods, which includes the parameters. */
                return m1.toString().compareTo(m2.toString());
            }
        };

    /** Sorts the methods of a Fixture class. */
    public static Method[] getSortedMethods(Class<?> fixtureClass) {
        // No Fixture annotation means byNameHash. A null comparator from the annotation leaves the
        // order from getDeclaredMethods as it is.
        Comparator<Method> comp = getComparator(fixtureClass.getAnnotation(Fixture.class));
        Method[] m = fixtureClass.getDeclaredMethods();
        if (comp != null) {
            Arrays.sort(m, comp);
        }
        return m;
    }

    private static Comparator<Method> getComparator(Fixture fixture) {
        return (fixture == null) ? byNameHash : fixture.value().getComparator();
    }
}
