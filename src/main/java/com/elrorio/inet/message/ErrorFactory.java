/*
 * Turns failed protocol replies into the exceptions callers see. Both methods switch on the
 * numeric code of a CodeMessage and pick InetException, StatusException or PermissionException,
 * using the path where one is given and otherwise a fixed text from messages. toCaughtException
 * starts from a MessageException whose response must be a CodeMessage, and it keeps that exception
 * as the cause. toResponseException starts from the reply itself and attaches no cause.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.CodeMessage;

public class ErrorFactory {
    private ErrorFactory() {
    }

    /**
     * The cast requires the exception's response to be a CodeMessage; any other reply type throws
     * ClassCastException here. Codes 2 and 3 build their exception from path alone and drop e, the
     * other listed codes keep e as the cause, and any code without a case, such as 0 or 6, goes to
     * default.
     */
    public static InetException toCaughtException(MessageException e, String path) {
        switch (((CodeMessage) e.getResponse()).getCode()) {
            case 1: {
                return new InetException(messages[4], e);
            }

            case 2: {
                return new StatusException(path);
            }

            case 3: {
                return new PermissionException(path);
            }

            case 4: {
                return new InetException(messages[5], e);
            }

            case 5: {
                return new InetException(messages[0], e);
            }

            case 7: {
                return new InetException(messages[1], e);
            }

            case 8: {
                return new InetException(messages[3], e);
            }

            default: {
                // For unmatched codes the exception's own text is kept when it has one, so a text
                // built by checkOk with the code appended survives. Only a null message falls back
                // to messages[5].
                if (e.getMessage() != null) {
                    return new InetException(e.getMessage(), e);
                } else {
                    return new InetException(messages[5], e);
                }
            }
        }
    }

    /**
     * Unlike toCaughtException, this accepts a null path: codes 2 and 3 then use fixed texts. For
     * unmatched codes a non-null path becomes the message text itself.
     */
    public static InetException toResponseException(CodeMessage response, String path) {
        switch (response.getCode()) {
            case 1:
                return new InetException(messages[4]);
            case 2:
                return (path != null) ? new StatusException(path) : new StatusException(messages[6]);
            case 3:
                return (path != null) ? new PermissionException(path) : new PermissionException(messages[2]);
            case 4:
                return new InetException(messages[5]);
            case 5:
                return new InetException(messages[0]);
            case 7:
                return new InetException(messages[1]);
            case 8:
                return new InetException(messages[3]);
            default:
                return (path != null) ? new InetException(path) : new InetException(messages[5]);
        }
    }

    /**
     * Built once at class load. Both methods use indices 0, 1, 3, 4 and 5; indices 2 and 6 serve
     * only toResponseException when path is null.
     */
    private static final String[] messages = { decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars(""))};
    private static char[] decodeChars(String buf) {
        char[] chars = buf.toCharArray();

            if(chars.length == 1) chars[0] ^= 38;
        return chars;    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the resulting string.
     */
    private static String decodeString(char[] secret) {
        int ll = secret.length;
        for(int i = 0; i < (ll = secret.length);i ++)
            secret[i] ^= i % 5 == 0?49: i % 5 == 1?69: i % 5 == 2?120: i % 5 == 3?123: 38;
        return (new String(secret)).intern();
    }
}
