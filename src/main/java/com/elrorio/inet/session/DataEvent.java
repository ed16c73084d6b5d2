package com.elrorio.inet.session;

import java.util.EventObject;

/**
 * Event that carries data received from the channel.
 */
public class DataEvent extends EventObject {

    /**
     * Data.
     */
    private final String data;

    /**
     * Creates a new event for received data.
     *
     * @param source Source object.
     * @param data Data.
     */
    public DataEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    /**
     * Returns the data.
     *
     * @return Data.
     */
    public String getData() {
        return data;
    }
}
