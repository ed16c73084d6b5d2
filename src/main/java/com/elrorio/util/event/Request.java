package com.elrorio.util.event;

/**
 * A request posted to an {@link EventContext}: offered to the bound handlers in turn until one of them
 * handles it.
 *
 * @param <H> the handler type
 * @see EventContext#post(Request)
 */
public interface Request<H extends Request.RequestHandler> {

    /**
     * Lets the handler process this request.
     *
     * @param handler the handler
     * @param context the context the request was posted to
     * @return <code>true</code> if the handler handled the request
     * @throws RequestException if handling failed
     */
    boolean accept(H handler, EventContext context) throws RequestException;

    /**
     * Called when no handler has handled this request.
     *
     * @throws RequestException if the request must be handled
     */
    void onNotHandled() throws RequestException;

    /**
     * A callback interface which receives a {@link Request} object.
     */
    interface RequestHandler extends EventHandler {
    }

    /**
     * Thrown when processing a request fails.
     *
     * @see Request
     */
    class RequestException extends Exception {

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
        protected RequestException(Request request) {
            this(request, null, null);
        }

        /**
         * Creates a simple exception for a given request.
         *
         * @param request a request triggered handling of some error
         * @param message request exception error message
         */
        public RequestException(Request request, String message) {
            this(request, message, null);
        }

        /**
         * Creates a simple exception for a given request.
         *
         * @param request a request triggered by some exception
         * @param message final exception message
         * @param cause an error or exception that caused this object to be thrown
         */
        public RequestException(Request request, String message, Throwable cause) {
            super(message, cause);
            this.request = request;
        }

        /**
         * Creates a simple exception for a given request.
         *
         * @param request a request triggered by some exception
         * @param cause an error or exception that caused this object to be thrown
         */
        public RequestException(Request request, Throwable cause) {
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

    /**
     * Thrown when a request has not been handled.
     *
     * @see Request
     */
    class RequestNotHandledException extends RequestException {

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
        public RequestNotHandledException(Request request) {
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

}
