/*
 * General checked exception with the four usual Exception constructors: none, message, message
 * with cause, and cause.
 */
package com.elrorio.inet.mft;

public class MftException extends Exception {

    public MftException() {
    }

    public MftException( String message ) {
        super( message );
    }

    public MftException( String message, Throwable cause ) {
        super( message, cause );
    }

    public MftException( Throwable cause ) {
        super( cause );
    }
}
