package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@link ConnectionSession}s created so far; a session leaves it when it closes.
 */
public final class ConnectionRegistry {
    private static final List sessions = Collections.synchronizedList(new ArrayList());

    private ConnectionRegistry() {
    }

    public static void register(final ConnectionSession session) {
        Assert.notNull(session);
        sessions.add(session);
        session.setCloseListener(new ListingEventHandler() {
            public void sessionClosed(AbstractSession closed) {
                sessions.remove(closed);
            }
        });
    }

    public static List getSessions() {
        synchronized (sessions) {
            return new ArrayList(sessions);
        }
    }
}
