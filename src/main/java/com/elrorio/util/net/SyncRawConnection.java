package com.elrorio.util.net;

/**
 * Connection that represents data stream as bytes and supports synchronous IO.
 */
public interface SyncRawConnection extends Connection
{
    /**
     * Blocks until a byte is read from connection and returns it.
     * @return the byte, or -1 if the end of the stream has been reached.
     * @throws ConnectionException if IO error occurs
     */
    int read(  ) throws ConnectionException;

    /**
     * Blocks until a byte array is read from the connection and returns the number of bytes read.
     * @param data the buffer to write to
     * @param offset the offset in the buffer at which to start storing bytes.
     * @param length the number of bytes to read.
     * @return the total number of bytes read into buffer, or -1 if there is no more data
     * @throws ConnectionException if IO error occurs
     */
    int read( byte[] data, int offset, int length ) throws ConnectionException;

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
     * @param data the data to write
     * @throws ConnectionException if connection is closed or an error occurs
     */
    void write( byte data ) throws ConnectionException;
}
