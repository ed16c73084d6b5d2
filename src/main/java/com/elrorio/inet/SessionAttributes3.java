/*
 * Static accessors that keep per-connection state as attributes of a ServiceContext. Three byte
 * arrays are stored and fetched under their own keys, and two sequences are created on first use
 * and then kept in the context. Every key is a constant decoded at class load, so all callers of
 * these helpers share the same values for a given context.
 */
package com.elrorio.inet;

import com.elrorio.util.Sequence;

public class SessionAttributes3 {
    private static final String primaryKey = decode(toChars(""));
    private static final String secondaryKey = decode(toChars(""));
    private static final String userKey = decode(toChars(""));
    private static final String primarySequenceKey = decode(toChars(""));
    private static final String secondarySequenceKey = decode(toChars(""));

    public static byte[] getPrimary(ServiceContext context) {
        // The stored attribute is cast to byte[], so a value of another type under this key makes
        // the getter throw ClassCastException.
        return (byte[]) context.getAttribute(primaryKey);
    }

    public static void setPrimary(ServiceContext context, byte[] value) {
        context.setAttribute(primaryKey, value);
    }

    public static byte[] getSecondary(ServiceContext context) {
        return (byte[]) context.getAttribute(secondaryKey);
    }

    public static void setSecondary(ServiceContext context, byte[] value) {
        context.setAttribute(secondaryKey, value);
    }

    public static byte[] getUser(ServiceContext context) {
        return (byte[]) context.getAttribute(userKey);
    }

    public static void setUser(ServiceContext context, byte[] value) {
        context.setAttribute(userKey, value);
    }

    public static long nextPrimarySequence(ServiceContext context) {
        Sequence sequence = (Sequence) context.getAttribute(primarySequenceKey);
        // The first call for a context creates the sequence and stores it, so later calls continue
        // it instead of starting over; the primary and secondary sequences keep separate counts.
        if (sequence == null) {
            // 2147483647 is the largest int value.
            sequence = new Sequence(0L, 2147483647L);
            context.setAttribute(primarySequenceKey, sequence);
        }
        return sequence.nextValue();
    }

    public static long nextSecondarySequence(ServiceContext context) {
        Sequence sequence = (Sequence) context.getAttribute(secondarySequenceKey);
        if (sequence == null) {
            sequence = new Sequence(0L, 2147483647L);
            context.setAttribute(secondarySequenceKey, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Protected, so the class cannot be instantiated from outside its package or subclasses.
     */
    protected SessionAttributes3() {

    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 63 here and then with 99 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 63);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 99, 102, 74, 71, 63.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
