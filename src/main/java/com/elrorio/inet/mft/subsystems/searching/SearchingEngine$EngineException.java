/*
 * Checked exception thrown by SearchingEngine operations. Its four constructors mirror those of
 * Exception, passing the message and cause straight to the superclass.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchingEngine$EngineException extends Exception {
    public SearchingEngine$EngineException() {
    }

    public SearchingEngine$EngineException(String message) {
        super(message);
    }

    public SearchingEngine$EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public SearchingEngine$EngineException(Throwable cause) {
        super(cause);
    }
}
