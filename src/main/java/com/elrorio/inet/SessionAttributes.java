/*
 * Static helpers that keep per-session state as attributes on a ServiceContext. They cover a
 * connection state object and channel info, two integer counters, a sequence number source, and a
 * table of ConnectionWatcher objects reachable through 8-byte references. Getters read an
 * attribute and cast it. The sequence-based methods create their Sequence on first use and store
 * it back, so later calls continue from it.
 */
package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.Sequence;

public class SessionAttributes extends UserAttributes {

    private static final String CONNECTION_STATE_KEY = xorToString(toXorChars(""));
    private static final String SEQUENCE_KEY = xorToString(toXorChars(""));
    private static final String VALUE_SEQUENCE_KEY = xorToString(toXorChars(""));
    private static final String CHANNEL_INFO_KEY = xorToString(toXorChars(""));
    private static final String FIRST_COUNTER_KEY = xorToString(toXorChars(""));
    private static final String SECOND_COUNTER_KEY = xorToString(toXorChars(""));
    private static final EndianBits ENDIAN_BITS = new BigEndianBits();

    public static MessageCodec3 getConnectionState(ServiceContext context) {
        return (MessageCodec3)getAttributeByName(CONNECTION_STATE_KEY, context);
    }

    public static void setConnectionState(MessageCodec3 cc, ServiceContext context) {
        context.setAttribute(CONNECTION_STATE_KEY, cc);
    }

    /**
     * The Sequence is created with bounds 1 and Integer.MAX_VALUE on the first call for a context.
     */
    public static long nextSequenceNumber(ServiceContext context) {
        Sequence s = (Sequence)getAttributeByName(SEQUENCE_KEY, context);
        if (s == null) {
            s = new Sequence(1L, (long)Integer.MAX_VALUE);
            context.setAttribute(SEQUENCE_KEY, s);
        }
        return s.nextValue();
    }

    /**
     * Stores receiver under a boxed Long key drawn from its own Sequence, created with bounds 0
     * and Long.MAX_VALUE, and returns that key as 8 big-endian bytes. If the sequence yields 5,
     * the result is 00 00 00 00 00 00 00 05. loadValue and removeValue turn those bytes back into
     * an equal Long, so the autoboxed keys match.
     */
    public static byte[] storeValue(ServiceContext context, ConnectionWatcher receiver) {
        Sequence s = (Sequence)getAttributeByName(VALUE_SEQUENCE_KEY, context);
        if (s == null) {
            s = new Sequence(0L, Long.MAX_VALUE);
            context.setAttribute(VALUE_SEQUENCE_KEY, s);
        }
        long value = s.nextValue();
        context.setAttribute(value, receiver);
        return ENDIAN_BITS.putLong(value, new byte[8], 0);
    }

    /**
     * Reads the first 8 bytes of reference. The cast is unchecked, so a wrong T fails only where
     * the caller uses the result.
     */
    public static <T extends ConnectionWatcher> T loadValue(byte[] reference, ServiceContext context) {
        long l = ENDIAN_BITS.getLong(reference, 0);
        return (T) context.getAttribute(l);
    }

    /**
     * Same lookup as loadValue, but it also removes the entry from the context and returns what
     * removeAttribute gives back.
     */
    public static <T extends ConnectionWatcher> T removeValue(byte[] reference, ServiceContext context) {
        long l = ENDIAN_BITS.getLong(reference, 0);
        return (T) context.removeAttribute(l);
    }

    public static TransferLimits getChannelInfo(ServiceContext context) {
        return (TransferLimits)getAttributeByName(CHANNEL_INFO_KEY, context);
    }

    public static void setChannelInfo(TransferLimits ci, ServiceContext context) {
        context.setAttribute(CHANNEL_INFO_KEY, ci);
    }

    /**
     * A missing attribute reads as 0, so the first increment stores 1.
     */
    public static int getFirstCounter(ServiceContext context) {
        Integer i = (Integer)context.getAttribute(FIRST_COUNTER_KEY);
        if (i != null) {
            return i;
        } else {
            return 0;
        }
    }

    public static void incrementFirstCounter(ServiceContext context) {
        context.setAttribute(FIRST_COUNTER_KEY, getFirstCounter(context) + 1);
    }

    public static int getSecondCounter(ServiceContext context) {
        Integer i = (Integer)context.getAttribute(SECOND_COUNTER_KEY);
        if (i != null) {
            return i;
        } else {
            return 0;
        }
    }

    public static void incrementSecondCounter(ServiceContext context) {
        context.setAttribute(SECOND_COUNTER_KEY, getSecondCounter(context) + 1);
    }

    private static <T> T getAttributeByName(String name, ServiceContext context) {
        return (T) context.getAttribute(name);
    }

    /**
     * Only static members are used; no instances are created.
     */
    private SessionAttributes() {
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x43;
        return c;
    }

    private static String xorToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] ^= "!7U\u001cC".charAt(i % 5);
        }
        return new String(c).intern();
    }
}
