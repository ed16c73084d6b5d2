package com.elrorio.util.event;

import com.elrorio.util.Assert;

/**
 * Support class for {@link Request} implementations.
 *
 * @see Request
 */
public abstract class AbstractRequest extends AbstractEvent {

    /*
     * Fields
     */

    protected String errorMessage;
    protected Throwable error;

    public static boolean strictMode = false;

    /*
     * Protected Constructors
     */

    protected AbstractRequest(EventContext context) {
        super(context);
    }

    /*
     * Public Instance Methods
     */

    /**
     * Sets an exception this request was caused by and marks the request as handled.
     *
     * @param error an exception that resulted in failing of the current request
     */
    public void setError(Throwable error) {
        setError(null, error);
    }

    /**
     * Sets an exception this request was caused by and marks the request as handled.
     *
     * @param message An error message
     * @param error An exception that resulted in failing of the current request
     */
    public void setError(String message, Throwable error) {
        this.errorMessage = message;
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /*
     * Protected Instance Methods
     */

    protected void assertNoErrors() throws RequestException {
        if(error != null) {
            if (errorMessage != null) {
                throw new RequestException(errorMessage, error);
            } else {
                throw new RequestException(error);
            }
        }
    }

    protected void assertHandledExplicitly() throws RequestNotHandledException {
        if(!handled) {
            throw new RequestNotHandledException();
        }
    }

    /**
     * Thrown when processing a request fails.
     */
    public static class RequestException extends Exception {

        public RequestException(String message, Throwable cause) {
            super(message, cause);
        }

        public RequestException(Throwable cause) {
            super(cause);
        }

        protected RequestException() {
        }

    }

    /**
     * Thrown when a request has not been handled.
     */
    public static class RequestNotHandledException extends RequestException {

        public RequestNotHandledException() {
        }

    }

}
