package com.elrorio.util.net;

/**
 * Connection that represents data stream as messages and supports synchronous IO.
 */
public interface SyncMessageConnection extends Connection
{
    /**
     * Blocks until a message is read from the connection and returns it.
     * @return the message, or {@code null} if the end of the stream has been reached
     * @throws ConnectionException if an IO error occurs reading message
     */
    Object read(  ) throws ConnectionException;

    /**
     * Writes message to the network connection.
     * @param message the message to write
     * @throws ConnectionException if connection is closed or an error occurs
     */
    void write( Object message ) throws ConnectionException;
}
