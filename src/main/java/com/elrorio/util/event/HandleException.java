package com.elrorio.util.event;

import com.elrorio.util.Assert;

/**
 * Thrown when an event has not been handled.
 *
 * @see AbstractEvent
 */
public class HandleException extends RuntimeException {

    /*
     * Fields
     */

    private final AbstractEvent source;

    public static boolean enabled = false;

    /*
     * Public Constructors
     */

    /**
     * Creates new HandleException and specifies an Event that caused it.
     *
     * @param source an event that caused this exception.
     */
    public HandleException(AbstractEvent source) {
        this(null, null, source);
    }

    /**
     * Creates new HandleException with the specified message and event source.
     *
     * @param message an exception message.
     * @param source an event that caused this exception.
     */
    public HandleException(String message, AbstractEvent source) {
        this(message, null, source);
    }

    /**
     * Creates new HandleException setting <code>cause</code> as the root cause.
     * If the cause is not <code>null</code>, its string form is set as exception message.
     *
     * @param cause an error or exception that caused this object to be thrown
     * @param source an event that caused this exception
     */
    public HandleException(Throwable cause, AbstractEvent source) {
        this(cause == null ? null : cause.toString(), cause, source);
    }

    /**
     * Creates new HandleException setting <code>message</code> as exception message,
     * and <code>cause</code> as the root cause.
     *
     * @param message An exception message
     * @param cause An error or exception that caused this object to be thrown
     * @param source An event that caused this exception
     */
    public HandleException(String message, Throwable cause, AbstractEvent source) {
        super(message, cause);
        Assert.notNull(source);
        this.source = source;
    }
    /*
     * Public Instance Methods
     */

    /**
     * @return event that caused this exception
     */
    public AbstractEvent getSource() {
        return source;
    }
}
