/*
 * Read-only view of a transport's name, port and host, a per-context session handler lookup, and
 * an optional session limit and idle timeout as nullable Integers.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionHandler;
import com.elrorio.util.event.EventContext;

/**
 * Contains configuration settings.
 */
public interface LegacyTransportInfo {
    String getName();

    int getPort();

    String getHost();

    SessionHandler getSession(EventContext context);

    Integer getMaxSessions();

    Integer getIdleTimeout();
}
