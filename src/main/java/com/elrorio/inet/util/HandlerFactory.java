package com.elrorio.inet.util;

import java.io.IOException;
import java.net.Socket;

/**
 * The HandlerFactory provides 'per connection' instance management by
 * creating a ConnectionHandler for each accepted socket.
 * <p>
 */
public interface HandlerFactory {
    /**
     * Returns the ConnectionHandler that should be used for handling connection
     * on <code>some</code> port.
     * <p>
     * 
     * @param socket The socket that the ConnectionHandler should use to
     *            communicate with the client.
     * <p>
     * @return The appropriate ConnectionHandler instance, null if none should
     *         be used.
     * <p>
     * @throws IOException if unable to create a connection handler instance
     */
    public ConnectionHandler getHandlerFor(Socket socket) throws IOException;
}
