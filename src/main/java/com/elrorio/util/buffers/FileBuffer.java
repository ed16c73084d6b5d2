package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file buffer.
 * Represents data by the means of awaiting GC cleaned temporary file.
 */
public class FileBuffer implements Buffer {

    private final File file;
    private final RandomAccessFile data;

    private long readIndex;
    private long writeIndex;

    private static final String[] fileMessages = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
    };

    /**
     * Creates a new {@link FileBuffer} instance
     *
     * @throws IOException in case of IO error
     */
    public FileBuffer() throws IOException {
        file = File.createTempFile(fileMessages[0], fileMessages[2]);
        file.deleteOnExit();
        data = new RandomAccessFile(file, fileMessages[1]);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#read()
     */
    public int read() throws IOException {
        data.seek(readIndex);
        int value = data.read();
        if (value != -1) {
            readIndex++;
        }
        return value;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#read(byte[])
     */
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#read(byte[], int, int)
     */
    public int read(byte[] bytes, int offset, int count) throws IOException {
        data.seek(readIndex);
        int value = data.read(bytes, offset, count);
        if (value != -1) {
            readIndex += value;
        }
        return value;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#available()
     */
    public long available() {
        return writeIndex - readIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getReadIndex()
     */
    public long getReadIndex() {
        return readIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#setReadIndex(long)
     */
    public void setReadIndex(long index) {
        Assert.inRangeInclusive(index, 0L, writeIndex - 1, fileMessages[3]);
        readIndex = index;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(int)
     */
    public void write(int b) throws IOException {
        data.seek(writeIndex);
        data.write(b);
        writeIndex++;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(byte[])
     */
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(byte[], int, int)
     */
    public void write(byte[] bytes, int offset, int count) throws IOException {
        data.seek(writeIndex);
        data.write(bytes, offset, count);
        writeIndex += count;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getWriteIndex()
     */
    public long getWriteIndex() {
        return writeIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#resetWrite()
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#close()
     */
    public void close() {
        IOTools.close(data);
        file.delete();
    }

    /**
     * Called by the garbage collector on an object when garbage collection determines that there are no more references to the object.
     * A subclass overrides the {@code finalize} method to dispose of system resources or to perform other cleanup.
     * The general contract of {@code finalize} is that it is invoked if and when the Java&trade; virtual
     * machine has determined that there is no longer any means by which this object can be accessed by any thread that has not yet
     * died, except as a result of an action taken by the finalization of some other object or class which is ready to be finalized. The
     * {@code finalize} method may take any action, including making this object available again to other threads; the usual purpose
     * of {@code finalize}, however, is to perform cleanup actions before the object is irrevocably discarded. For example, the finalize
     * method for an object that represents an input/output connection might perform explicit I/O transactions to break the connection
     * before the object is permanently discarded.
     * <p>
     * The {@code finalize} method of class {@code Object} performs no special action; it simply returns normally. Subclasses of
     * {@code Object} may override this definition.
     * <p>
     * The Java programming language does not guarantee which thread will invoke the {@code finalize} method for any given object. It is
     * guaranteed, however, that the thread that invokes finalize will not be holding any user-visible synchronization locks when
     * finalize is invoked. If an uncaught exception is thrown by the finalize method, the exception will be ignored and finalization of that object will terminate.
     * <p>
     * After the {@code finalize} method has been invoked for an object, no further action is taken until the Java virtual machine has again
     * determined that there is no longer any means by which this object can be accessed by any thread that has not yet died,
     * including possible actions by other objects or classes which are ready to be finalized, at which point the object may be discarded.
     * <p>
     * The {@code finalize} method is never invoked more than once by a Java virtual machine for any given object.
     * <p>
     * Any exception thrown by the {@code finalize} method causes the finalization of this object to be halted, but is otherwise ignored.
     *
     * @throws Throwable the {@code Exception} raised by this method
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 5;
        }
        return c;
    }

    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 88 : i % 5 == 1 ? 60 : i % 5 == 2 ? 36 : i % 5 == 3 ? 43 : 5);
        }
        return new String(c).intern();
    }
}
