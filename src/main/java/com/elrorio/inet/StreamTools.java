/*
 * Reads up to a given byte count from a stream in 8 KiB chunks. It returns either a CRC32 of those
 * bytes or the result of a Digest, by default an Md5Digest. Bytes past the count are left unread
 * in the stream.
 */
package com.elrorio.inet;

import com.elrorio.Digest;
import com.elrorio.Md5Digest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamTools {

    private static final int bufferSize = 8 * 1024;

    public static long checksum(final InputStream in, final long length) throws IOException {
        final CheckedInputStream cin = new CheckedInputStream(in, new CRC32());
        final byte[] buffer = new byte[bufferSize];
        int readLength;
        long bytesLeft = length;
        // Each read asks for min(8192, bytesLeft); for example, length 10000 reads 8192 and then
        // 1808.
        int bytesToRead = buffer.length > bytesLeft ? (int) bytesLeft : buffer.length;
        // The loop stops at end of stream or once bytesLeft reaches 0. Short reads only lower
        // bytesLeft, so reading continues until the count is met.
        while ((readLength = cin.read(buffer, 0, bytesToRead)) != -1 && bytesLeft > 0) {
            bytesLeft -= readLength;
            bytesToRead = buffer.length > bytesLeft ? (int) bytesLeft : buffer.length;
        }
        // The CRC covers only the bytes actually read, so a stream shorter than length gives the
        // CRC of what was there.
        return cin.getChecksum().getValue();
    }

    public static byte[] readBytes(final InputStream in, final long length) throws IOException {
        return readBytesWith(in, length, new Md5Digest());
    }

    public static byte[] readBytesWith(final InputStream in, final long length, final Digest msgDigest) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int readLength;
        long bytesLeft = length;
        int bytesToRead = buffer.length > bytesLeft ? (int) bytesLeft : buffer.length;
        while ((readLength = in.read(buffer, 0, bytesToRead)) != -1 && bytesLeft > 0) {
            bytesLeft -= readLength;
            // Only the readLength bytes returned by this read reach the digest, never stale bytes
            // left in the buffer from an earlier read.
            msgDigest.update(buffer, 0, readLength);
            bytesToRead = buffer.length > bytesLeft ? (int) bytesLeft : buffer.length;
        }
        return msgDigest.digest();
    }
}
