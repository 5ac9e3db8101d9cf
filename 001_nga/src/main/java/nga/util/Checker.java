/*
 * Compares two values for equality, treating two nulls as equal.
 */
package nga.util;

/**
 * 値の比較を行います。
 */
public class Checker {
    private Checker() {
    }

    /** null を含めて二つの値が等しいかを返します。 */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
