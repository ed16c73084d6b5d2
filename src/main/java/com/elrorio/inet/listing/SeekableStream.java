/*
 * Declares a byte stream with a movable position. Callers read or change the position with
 * getPosition and seek, then read or write single bytes or array ranges there. They can also flush
 * pending writes and ask for the FileEntry2 the stream reports.
 */
package com.elrorio.inet.listing;

import java.io.IOException;

public interface SeekableStream
{

    public abstract void flush()
        throws IOException;

    public abstract long getPosition()
        throws IOException;

    public abstract void seek(long position)
        throws IOException;

    public abstract int readByte()
        throws IOException;

    public abstract int read(byte buffer[])
        throws IOException;

    public abstract int read(byte buffer[], int offset, int length)
        throws IOException;

    public abstract void writeByte(int value)
        throws IOException;

    public abstract void write(byte buffer[])
        throws IOException;

    public abstract void write(byte buffer[], int offset, int length)
        throws IOException;

    public abstract FileEntry2 getEntry();
}
