package com.elrorio.util;

/**
 * Checks method arguments and object state, throwing an unchecked exception when a check fails.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * Checks that the object is not <code>null</code>.
     *
     * @param object the object to check
     * @throws IllegalArgumentException if the object is <code>null</code>
     */
    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that the object is not <code>null</code>.
     *
     * @param object  the object to check
     * @param message the exception message
     * @throws IllegalArgumentException if the object is <code>null</code>
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks that the string is neither <code>null</code> nor empty.
     *
     * @param s the string to check
     * @throws IllegalArgumentException if the string is <code>null</code> or empty
     */
    public static void isValidString(String s) {
        notNull(s);
        if (s.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that <code>off</code> and <code>len</code> describe a range inside the array.
     *
     * @param b   the array
     * @param off the range offset
     * @param len the range length
     * @throws IllegalArgumentException if the array is <code>null</code>
     * @throws IndexOutOfBoundsException if the range lies outside the array
     */
    public static void isValidArray(byte[] b, int off, int len) {
        notNull(b);
        if (off < 0 || len < 0 || off > b.length - len) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Checks that the port is a valid TCP/UDP port number.
     *
     * @param port the port number
     * @throws IllegalArgumentException if the port is outside 0..65535
     */
    public static void isValidPort(int port) {
        inRangeInclusive(port, 0L, 65535L, null);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    /**
     * Checks the object state.
     *
     * @param condition the state condition
     * @param message   the exception message
     * @throws IllegalStateException if the condition is <code>false</code>
     */
    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void areEqual(long a, long b, String message) {
        isTrue(a == b, message);
    }

    public static void areEqual(Object a, Object b, String message) {
        isTrue(a == null ? b == null : a.equals(b), message);
    }

    public static void greater(long a, long b, String message) {
        isTrue(a > b, message);
    }

    public static void greaterOrEqual(long a, long b, String message) {
        isTrue(a >= b, message);
    }

    public static void less(long a, long b, String message) {
        isTrue(a < b, message);
    }

    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        isTrue(value >= lower && value <= upper, message);
    }

    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        isTrue(value > lower && value < upper, message);
    }

    /**
     * Checks that the value is one of the given values.
     *
     * @param value   the value to look for
     * @param values  the allowed values
     * @param message the exception message
     * @throws IllegalArgumentException if the value is not among the allowed ones
     */
    public static void isContained(Object value, Object[] values, String message) {
        notNull(values);
        for (Object v : values) {
            if (value == null ? v == null : value.equals(v)) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

}
