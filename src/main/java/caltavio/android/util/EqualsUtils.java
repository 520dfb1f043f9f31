/*
 * Equality helpers for equals() methods: the Object form treats two nulls as equal and a single
 * null as unequal, and the int array form compares lengths and elements in order.
 */
package caltavio.android.util;

import java.util.Arrays;

/**
 * Null-safe equality checks for equals() implementations.
 */
public final class EqualsUtils {

    private EqualsUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(int a, int b) {
        return a == b;
    }

    public static boolean areEqual(boolean a, boolean b) {
        return a == b;
    }

    public static boolean areEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }
}
