package com.elrorio.inet.events;

/**
 * Event carrying a state.
 */
public class StateEvent extends java.util.EventObject {

    private String state;

    /**
     * Constructs a StateEvent for the object specified with the state specified.
     */
    public StateEvent(Object source, String state) {
        super(source);
        this.state = state;
    }

    /**
     * Returns the state.
     * @return state
     */
    public String getState() {
        return this.state;
    }

}
