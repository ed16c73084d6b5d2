/*
 * Computes a CRC32 over the leading bytes of a stream. It reads through a CheckedInputStream in
 * chunks of at most BUFFER_SIZE and returns the checksum value. The stream is not closed here.
 */
package com.elrorio.inet.ftp2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamChecksum
{
    private static final int BUFFER_SIZE = 4096;

    // Computes the CRC32 of at most length bytes of the stream
    public long computeChecksum(InputStream inputStream, long length)
            throws IOException
    {
        CheckedInputStream checkedInput = new CheckedInputStream(inputStream, new CRC32());
        byte[] bytes = new byte[BUFFER_SIZE];
        // The first chunk is the smaller of 4096 and length.
        long increment = bytes.length > length ? length : bytes.length;

        int bytesRead;
        // Each read is capped by the remaining length. The loop stops at end of stream or once
        // length reaches 0. For length 5000, it reads up to 4096 bytes, then up to 904.
        while((bytesRead = checkedInput.read(bytes, 0, (int) increment)) != -1 && length > 0L) {
            length -= bytesRead;
            increment = bytes.length > length ? length : bytes.length;
        }
        return checkedInput.getChecksum().getValue();
    }
}
