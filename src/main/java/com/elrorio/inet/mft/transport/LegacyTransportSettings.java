/*
 * Setters for a transport's root path, port and password, and for the SessionHandler that receives
 * its sessions.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionHandler;

/**
 * Transport configuration settings.
 */
public interface LegacyTransportSettings {

    void setPath(String rootDir);

    void setPort(int port);

    void setPassword(String password);

    void setListener(SessionHandler session);
}
