package com.elrorio.util.event;

/**
 * Thrown when a request has not been handled.
 *
 * @see Request
 */
public class Request$RequestNotHandledException extends Request$RequestException {

    // signature header
    private static final String header;
    static {
        header = applyMask(toMaskedChars(""));
    }
    /*
     * Public Constructors
     */


    /**
     * Creates a simple exception for a given request.
     *
     * @param request the request that was not handled
     */
    public Request$RequestNotHandledException(Request request) {
        super(request);
    }


    /*
     * Public Overriden Instance Methods
     */
    @Override
    public String toString() {
        return header + super.toString();
    }

    /*
     * Utility
     */

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x26;
        }
        return c;
    }

    private static String applyMask(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int m;
            switch (i%5) {
                case 0: m = 0x56; break;
                case 1: m = 0x39; break;
                case 2: m = 0x18; break;
                case 3: m = 0x17; break;
                default: m = 0x26;
            }
            c[i] = (char)(c[i] ^ m);
        }
        return new String(c).intern();
    }
}
