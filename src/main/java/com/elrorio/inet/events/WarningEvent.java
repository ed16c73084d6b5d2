package com.elrorio.inet.events;

/**
 * Event carrying a warning description.
 */
public class WarningEvent extends java.util.EventObject {

    private String warning;

    /**
     * Constructs a WarningEvent for the object specified with the description specified.
     */
    public WarningEvent(Object source, String warning) {
        super(source);
        this.warning = warning;
    }

    /**
     * Returns the warning message.
     */
    public String getWarning() {
        return this.warning;
    }

}
