package com.elrorio.inet.events;

/**
 * Event carrying a message.
 */
public class MessageEvent extends java.util.EventObject {

    private String message;

    /**
     * Constructs a MessageEvent for the object specified with the message specified.
     */
    public MessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    /**
     * Returns the message.
     */
    public String getMessage() {
        return this.message;
    }

}
