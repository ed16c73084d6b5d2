/*
 * Checked failure for building or parsing headers. An optional cause is kept in its own field and
 * never passed to Exception, so getCause() stays null and callers must use getException().
 */
package com.elrorio.inet.header;

import com.elrorio.util.ExceptionWrapper;

public class HeaderException extends Exception implements ExceptionWrapper {

    private Exception cause;

    public HeaderException(String message) {
        super(message);
    }

    public HeaderException(String message, Exception cause) {
        this(message);

        this.cause = cause;
    }

    /**
     * Null when built with the message-only constructor.
     */
    public Exception getException() {
        return cause;
    }
}
