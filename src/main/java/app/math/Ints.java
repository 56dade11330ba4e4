/*
 * Static integer helpers that forward each call unchanged to the matching IntMathBase method,
 * giving callers a final class to call through.
 */
package app.math;

// 整数计算
public final class Ints extends IntMathBase {
    public static int sum(int a, int b) {
        return IntMathBase.sum(a, b);
    }

    public static int difference(int a, int b) {
        return IntMathBase.difference(a, b);
    }

    public static int clampSum(int a, int b, int c) {
        return IntMathBase.clampSum(a, b, c);
    }

    public static IntPair createIntPair(int a, int b) {
        return IntMathBase.createIntPair(a, b);
    }

    public static IntSpan createIntSpan(int a, int b) {
        return IntMathBase.createIntSpan(a, b);
    }
}
