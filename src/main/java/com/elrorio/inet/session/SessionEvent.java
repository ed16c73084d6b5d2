package com.elrorio.inet.session;

import java.util.EventObject;

/**
 * Event that carries a session.
 */
public class SessionEvent extends EventObject {

    /**
     * Session.
     */
    private Exchange session = null;

    /**
     * Creates a new event for a session.
     *
     * @param source Source object.
     * @param session Session.
     */
    public SessionEvent(Object source, Exchange session) {
        super(source);
        this.session = session;
    }

    /**
     * Returns the session.
     *
     * @return Session.
     */
    public Exchange getSession() {
        return session;
    }
}
