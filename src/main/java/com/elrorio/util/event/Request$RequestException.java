package com.elrorio.util.event;

/**
 * Thrown when processing a request fails.
 *
 * @see Request
 */
public class Request$RequestException extends Exception {

    /*
     * Fields
     */

    private final Request request;

    public static int sequence = 0;

    // signature header and footer
    private static final String[] messages;
    static {
        messages = new String[] {
            applyMask(toMaskedChars("")),
            applyMask(toMaskedChars(""))
        };
    }
    /*
     * Protected Constructors
     */


    /**
     * Creates a simple exception for a given request.
     *
     * @param request a request triggered handling of some error
     */
    protected Request$RequestException(Request request) {
        this(request, null, null);
    }

    /**
     * Creates a simple exception for a given request.
     *
     * @param request a request triggered handling of some error
     * @param message request exception error message
     */
    public Request$RequestException(Request request, String message) {
        this(request, message, null);
    }

    /**
     * Creates a simple exception for a given request.
     *
     * @param request a request triggered by some exception
     * @param message final exception message
     * @param cause an error or exception that caused this object to be thrown
     */
    public Request$RequestException(Request request, String message, Throwable cause) {
        super(message, cause);
        this.request = request;
    }

    /**
     * Creates a simple exception for a given request.
     *
     * @param request a request triggered by some exception
     * @param cause an error or exception that caused this object to be thrown
     */
    public Request$RequestException(Request request, Throwable cause) {
        this(request, cause != null ? cause.toString() : null, cause);
    }



    /*
     * Public Instance Methods
     */

    /**
     * Returns the request this exception was created for.
     *
     * @return the {@link Request} object
     */
    public Request getRequest() {
        return request;
    }

    /*
     * Public Overriden Instance Methods
     */
    @Override
    public String toString() {
        return messages[0] + request + messages[1] + super.toString();
    }

    /*
     * Utility
     */

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x59;
        }
        return c;
    }

    private static String applyMask(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int m;
            switch (i%5) {
                case 0: m = 0x25; break;
                case 1: m = 0x2e; break;
                case 2: m = 0x17; break;
                case 3: m = 0x06; break;
                default: m = 0x59;
            }
            c[i] = (char)(c[i] ^ m);
        }
        return new String(c).intern();
    }

}
