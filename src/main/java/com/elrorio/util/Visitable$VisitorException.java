/*
 * Checked exception declared by Visitable.accept; its constructors pass message and cause to
 * Exception.
 */
package com.elrorio.util;

public class Visitable$VisitorException extends Exception {
    public Visitable$VisitorException() {
    }

    public Visitable$VisitorException(String message) {
        super(message);
    }

    public Visitable$VisitorException(String message, Throwable cause) {
        super(message, cause);
    }

    public Visitable$VisitorException(Throwable cause) {
        super(cause);
    }
}
