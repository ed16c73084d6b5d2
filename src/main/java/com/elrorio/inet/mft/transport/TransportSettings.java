/*
 * Setters for a transport's root path, port and password, and for the FtpSessionHandler that
 * listens for sessions.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftp3.FtpSessionHandler;

/**
 * Transport configuration settings.
 */
public interface TransportSettings {

    void setPath(String rootDir);

    void setPort(int port);

    void setPassword(String password);

    void setListener(FtpSessionHandler session);
}
