package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * Buffer interface.
 */
public interface Buffer {

    /**
     * Reads the next byte of data from the buffer.
     * The value byte is returned as an <code>int</code> (from 0 to 255).
     * If no byte is available because the end of the buffer
     * has been reached, the value <code>-1</code> is returned.
     * This method blocks until input data is available, the end of the
     * buffer is detected, or an exception is thrown.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     * buffer is reached.
     * @throws IOException if I/O errors occur.
     */
    int read() throws IOException;

    /**
     * Reads some number of bytes from the buffer and stores them into
     * the buffer array <code>bytes</code>. The number of bytes actually read is
     * returned as an integer.  This method blocks until input data is
     * available, end of buffer is detected, or an exception is thrown.
     *
     * <p> If the length of <code>bytes</code> is zero, then no bytes are
     * read and <code>0</code> is returned; otherwise, there is an attempt
     * to read at least one byte. If no byte is available because the
     * buffer is at the end of the buffer, the value <code>-1</code> is
     * returned; otherwise, at least one byte is read and stored into
     * <code>bytes</code> starting from index {@link 0}.  The first byte
     * read is stored into element <code>bytes[0]</code>, the next one into
     * <code>bytes[1]</code>, and so on.
     * The number of bytes read is, at most, equal to the length of
     * <code>bytes</code>.
     * Let <i>k</i> be the number of bytes actually read; these
     * bytes will be stored in elements <code>bytes[0]</code> through
     * <code>bytes[</code><i>k</i><code>-1]</code>, leaving elements
     * <code>bytes[</code><i>k</i><code>]</code> through
     * <code>bytes[bytes.length-1]</code> unaffected.
     * If the first byte cannot be read for any reason other than the
     * end of the buffer, then an <tt>IOException</tt> is thrown.  In
     * particular, an <tt>IOException</tt> is thrown if the buffer closed.
     *
     * @param bytes the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because end of buffer has been
     * reached.
     * @throws IOException if I/O errors occur.
     */
    int read(byte[] bytes) throws IOException;

    /**
     * Reads up to <code>length</code> bytes of data from the input
     * buffer into a array of bytes.  An attempt is made to read
     * as many as <code>length</code> bytes, but a smaller number may
     * be read. The number of bytes actually read is returned as an
     * integer.
     *
     * <p> This method blocks until input data is available, end of
     * buffer is detected, or an exception is thrown.
     *
     * <p> If length is zero, then no bytes are read and
     * <code>0</code> is returned; otherwise, there is an attempt to read at
     * least one byte. If no byte is available because the buffer is at end of
     * buffer, the value <code>-1</code> is returned; otherwise, at least one
     * byte is read and stored into <code>bytes</code>.
     *
     * <p> The first byte read is stored into element <code>bytes[offset]</code>,
     * the next one into <code>bytes[offset+1]</code>, and so on. The
     * number of bytes read is, at most, equal to <code>length</code>.
     * Let <i>k</i> be the number of bytes actually read; these bytes
     * will be stored in elements <code>bytes[offset]</code> through
     * <code>bytes[offset+</code><i>k</i><code>-1]</code>, leaving elements
     * <code>bytes[offset+</code><i>k</i><code>]</code> through
     * <code>bytes[offset+length-1]</code> unaffected.
     *
     * <p> If the first byte cannot be read for any reason other than end of
     * buffer, then an <code>IOException</code> is thrown. In particular,
     * an <code>IOException</code> is thrown if the input buffer has been closed.
     *
     * @param bytes  the buffer into which the data is read.
     * @param offset the start offset in array <code>bytes</code>
     *               at which the data is written.
     * @param length the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * buffer has been reached.
     * @throws IOException if I/O errors occur.
     */
    int read(byte[] bytes, int offset, int length) throws IOException;

    /**
     * Returns the number of bytes that can be read (or skipped over)
     * from this buffer without blocking by the next caller of a
     * method for this buffer.
     *
     * @return The number of bytes available.
     */
    long available();

    /**
     * Gets the value of read index.
     *
     * @return the value of read index
     */
    long getReadIndex();

    /**
     * Sets the value of read index.
     *
     * @param index the value of read index to set
     */
    void setReadIndex(long index);

    /**
     * Writes the specified byte to this buffer. The general
     * contract for <code>write</code> is that one byte is written
     * to the buffer (output stream). The byte to be written is the
     * eight low-order bits of the argument <code>b</code>.
     * The 24 high-order bits of <code>b</code> are ignored.
     *
     * @param b the <code>byte</code>.
     * @throws IOException if I/O errors occur.
     */
    void write(int b) throws IOException;

    /**
     * Writes <code>bytes.length</code> bytes from the specified byte array
     * to this buffer. The general contract for <code>write(bytes)</code>
     * is that it should have exactly the same effect as the call
     * <code>write(bytes, 0, bytes.length)</code>.
     *
     * @param bytes the data.
     * @throws IOException if I/O errors occur.
     * @see #write(byte[], int, int)
     */
    void write(byte[] bytes) throws IOException;

    /**
     * Writes <code>length</code> bytes from the specified byte array
     * starting at offset <code>offset</code> to this buffer. The
     * general contract for <code>write(b, off, len)</code> is that
     * some of the bytes in the array <code>bytes</code> are written to the
     * buffer in order; element <code>bytes[offset]</code> is the first
     * byte written and <code>bytes[offset+length-1]</code> is the last byte
     * written by this operation.
     *
     * @param bytes  the data.
     * @param offset the start offset in the data.
     * @param length the number of bytes to write.
     * @throws IOException if I/O errors occur.
     * @see #write(int)
     */
    void write(byte[] bytes, int offset, int length) throws IOException;

    /**
     * Returns the number of bytes written into this buffer.
     *
     * @return The number of bytes written.
     */
    long getWriteIndex();

    /**
     * Resets the number of bytes written into this buffer.
     */
    void resetWrite();

    /**
     * Closes this buffer and releases any system resources
     * associated with this buffer. The general contract of <code>close</code>
     * is that it closes the buffer. A closed buffer cannot perform
     * write operation and cannot be reopened.
     */
    void close();
}
