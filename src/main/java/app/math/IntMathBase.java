package app.math;

/**
 * Integer helpers. sum and difference wrap like plain int arithmetic; clampSum saturates at the
 * int range instead.
 */
public class IntMathBase {

    public static int sum(int a, int b) {
        return a + b;
    }

    public static int difference(int a, int b) {
        return a - b;
    }

    public static int clampSum(int a, int b, int c) {
        return clamp((long) a + b + c);
    }

    public static IntPair createIntPair(int a, int b) {
        return new IntPair(a, b);
    }

    public static IntSpan createIntSpan(int a, int b) {
        return new IntSpan(a, b);
    }

    private static int clamp(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
