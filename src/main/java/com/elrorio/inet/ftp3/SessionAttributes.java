/*
 * Static helpers that keep per-session values as attributes on a ServiceContext: a TransferLimits
 * object, a last-time value, a request count and a failure count. Getters cast the stored
 * attribute and turn a missing one into 0. The increment methods read the current count and store
 * it plus one, so a fresh context goes from 0 to 1 on the first call. The private constructor
 * keeps the class from being instantiated.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TransferLimits;

public class SessionAttributes {

    private static final String sessionKey;
    private static final String lastTimeKey;
    private static final String requestCountKey;
    /**
     * Initialized in its declaration, which runs before the static block below sets the other
     * three keys.
     */
    private static final String failureCountKey = decode(toChars(""));

    public static TransferLimits getSession(ServiceContext context) {
        // Returns null when nothing was stored; a value of another type under the key makes the
        // cast throw ClassCastException.
        return (TransferLimits)context.getAttribute(sessionKey);
    }

    public static void setSession(TransferLimits limits,
                                  ServiceContext context) {
        context.setAttribute(
            sessionKey, limits
            );
    }

    public static long getLastTime(ServiceContext context) {
        Long lastTime = (Long)context.getAttribute(
            lastTimeKey);
        return lastTime == null? 0L : lastTime.longValue();
    }

    public static void setLastTime(Long lastTime,
                                   ServiceContext context) {
        context.setAttribute(
            lastTimeKey, lastTime
            );
    }

    public static int getRequestCount(ServiceContext context) {
        Integer count = (Integer)context.getAttribute(
            requestCountKey);
        return count == null? 0 : count.intValue();
    }

    public static void incrementRequestCount(ServiceContext context) {
        // The new count is autoboxed to Integer, which matches the cast in getRequestCount; a
        // stored 4 becomes 5.
        context.setAttribute(
            requestCountKey,
            getRequestCount(context) + 1
            );
    }

    public static int getFailureCount(ServiceContext context) {
        Integer count = (Integer)context.getAttribute(
            failureCountKey);
        return count == null? 0 : count.intValue();
    }

    public static void incrementFailureCount(ServiceContext context) {
        context.setAttribute(
            failureCountKey,
            getFailureCount(context) + 1
            );
    }

    private SessionAttributes() {
    }

    static {
        sessionKey = decode(toChars("")).intern();
        requestCountKey = decode(toChars("")).intern();
        lastTimeKey = decode(toChars("")).intern();
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            // Only one-character text is XORed with 0x30 here; decode then XORs each char with
            // 113, 46, 127, 81, 48 by index modulo 5.
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
