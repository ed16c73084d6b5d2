package com.elrorio.util.net;

/**
 * Connection that represents data stream as bytes and supports asynchronous IO.
 */
public interface AsyncRawConnection extends Connection
{
    /**
     * Starts processing connection data.
     * @param l the listener
     * @throws ConnectionException if an error occurs starting connection
     */
    void start( Listener l ) throws ConnectionException;

    /**
     * Stops processing connection data.
     */
    void stop(  );

    /**
     * Writes data to network connection.
     * @param data the data to write
     * @param offset start index of data to write
     * @param length number of bytes to write
     * @throws ConnectionException if connection is closed or an error occurs
     */
    void write( byte[] data, int offset, int length ) throws ConnectionException;

    /**
     * Writes a single byte of data to network connection.
     * @param b the data to write
     * @throws ConnectionException if connection is closed or an error occurs
     */
    void write( byte b ) throws ConnectionException;

    interface Listener
    {
        /**
         * Indicates that data has been received on the connection.
         * @param c the connection on which data has been received
         * @param b      byte array containing received data
         * @param offset offset at which data starts
         * @param length length of data
         */
        void onData( AsyncRawConnection c, byte[] b, int offset, int length );

        /**
         * Indicates that an exception occurred on connection.
         * After connection exception is caught by listener, connection closes itself.
         * @param c the connection
         * @param e the exception
         */
        void onError( AsyncRawConnection c, ConnectionException e );

        /**
         * Indicates that connection is closed.
         * @param c the connection that is about to close
         */
        void onConnectionClosed( AsyncRawConnection c );

        /**
         * Indicates that connection is idle
         * @param c the connection that is idle
         */
        void onIdle( AsyncRawConnection c );
    }
}
