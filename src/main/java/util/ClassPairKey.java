/*
 * Compares an ordered pair of classes by equals on each side, so (A, B) and (B, A) differ. Both
 * classes must be set before equals or hashCode is used, and set must not be called while the key
 * is stored in a map.
 */
package util;

/**
 * A mutable pair of classes used as a map key.
 */
public class ClassPairKey {
    private Class<?> first;
    private Class<?> second;

    public ClassPairKey() {
    }

    public ClassPairKey(Class<?> first, Class<?> second) {
        set(first, second);
    }

    public void set(Class<?> first, Class<?> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClassPairKey)) {
            return false;
        }
        ClassPairKey other = (ClassPairKey) o;
        return first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public int hashCode() {
        return 31 * first.hashCode() + second.hashCode();
    }
}
