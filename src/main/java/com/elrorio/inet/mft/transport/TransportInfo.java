/*
 * Read access to a transport's name, port and host, and to the FTP session handler for an event
 * context.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftp3.FtpSessionHandler;
import com.elrorio.util.event.EventContext;

/**
 * Contains configuration settings.
 */
public interface TransportInfo {

    String getName();

    int getPort();

    String getHost();

    FtpSessionHandler getSession(EventContext context);
}
