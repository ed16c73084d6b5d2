package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens {@link Connection}s: by accepting them on a listening socket or by connecting out.
 */
public interface Connector {

    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    Connection openConnection() throws IOException;

    void close();
}
