package com.elrorio.inet.events;

/**
 * Event carrying an error description.
 */
public class ErrorEvent2 extends java.util.EventObject {

    private String error;

    /**
     * Constructs an ErrorEvent2 for the object specified with the description specified.
     */
    public ErrorEvent2(Object source, String error) {
        super(source);
        this.error = error;
    }

    /**
     * Returns the error message.
     */
    public String getError() {
        return this.error;
    }

}
