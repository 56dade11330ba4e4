/*
 * Immutable pair of ints, as returned by IntMathBase.createIntPair.
 */
package app.math;

/** Two ints. */
public class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
