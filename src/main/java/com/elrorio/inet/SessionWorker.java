package com.elrorio.inet;

import com.elrorio.inet.message.MismatchException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class SessionWorker extends ProtocolClient {

    public static boolean eventCounting;

    public SessionWorker(Connection connection, SessionFactory sessionFactory)
            throws IOException {
        super(2, connection, sessionFactory);
        registerDefaultTypes();
        handshake();
        if (eventCounting) {
            AbstractEvent.dispatchDepth++;
        }
    }

    @Override
    protected void checkVersion(int version) throws MismatchException {
    }
}
