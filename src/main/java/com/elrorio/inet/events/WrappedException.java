package com.elrorio.inet.events;

/**
 * Wraps an Exception object.
 */
public class WrappedException extends Exception implements com.elrorio.util.ExceptionWrapper {
    
    private Exception cause;
    public static boolean flowFlag = false;

    /**
     * Creates an instance of the WrappedException class.
     */
    public WrappedException(String msg) {
        super(msg);
    }
    
    /**
     * Creates an instance of the WrappedException class.
     */
    public WrappedException(String msg,Exception e) {
        this(msg);
        this.cause = e;
    }

    /**
     * Returns the wrapped exception.
     * @return wrapped exception
     */
    public Exception getException() {
        return this.cause;
    }
    
}
