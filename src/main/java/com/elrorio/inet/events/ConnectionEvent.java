package com.elrorio.inet.events;

import com.elrorio.inet.MimeMessage;

/**
 * Event carrying a connection.
 */
public class ConnectionEvent extends java.util.EventObject {

    private MimeMessage connection;

    /**
     * Constructs a ConnectionEvent for the object specified with the connection specified.
     */
    public ConnectionEvent(Object source, MimeMessage connection) {
        super(source);
        this.connection = connection;
    }

    /**
     * Returns the connection.
     * @return connection
     */
    public MimeMessage getConnection() {
        return this.connection;
    }

}
