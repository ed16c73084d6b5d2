package com.elrorio.util.net;

/**
 * Connection that represents data stream as messages and supports asynchronous IO.
 */
public interface AsyncMessageConnection extends Connection
{
    /**
     * Starts processing connection data.
     * @param l the message listener
     * @throws ConnectionException if an error occurs starting connection
     */
    void start( Listener l ) throws ConnectionException;

    /**
     * Stops processing connection data.
     */
    void stop(  );

    /**
     * Writes message to the network connection.
     * @param message the message to write
     * @throws ConnectionException if connection is closed or an error occurs
     */
    void write( Object message ) throws ConnectionException;

    interface Listener
    {
        /**
         * Indicates that a message has been received on the connection
         * @param c the connection on which the message has been received
         * @param message the message
         */
        void onMessage( AsyncMessageConnection c, Object message );

        /**
         * Indicates that an exception occurred on connection.
         * After connection exception is caught by listener, connection closes itself.
         * @param c the connection
         * @param e the exception
         */
        void onError( AsyncMessageConnection c, ConnectionException e );

        /**
         * Indicates that connection is closed.
         * @param c the connection
         */
        void onConnectionClosed( AsyncMessageConnection c );

        /**
         * Indicates that connection is idle
         * @param c the connection that is idle
         */
        void onIdle( AsyncMessageConnection c );
    }
}
