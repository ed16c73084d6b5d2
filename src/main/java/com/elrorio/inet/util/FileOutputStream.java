package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The FileOutputStream provides a wrapper for {@link OutputStream#write(int)}
 * and {@link OutputStream#write(byte[], int, int)}.
 * <p>
 * On construction the specified file is opened and its length is set to the
 * given length; writing starts at that position. NOTE the for a file to be
 * created its parent directories must exist.
 * 
 */

public class FileOutputStream extends OutputStream {
    /**
     * Creates new FileOutputStream instance
     * <p>
     * The following code sample demonstrates the use of this class
     * <blockquote><pre>
     *
     * try
     * {
     *   FileOutputStream out = new FileOutputStream("dirx/dirb/aFile.tar", 0);
     *   out.write(buf);
     *   out.close();
     * }
     * catch(IOException e)
     * { ... log error stuff ...}
     *
     * </pre></blockquote>
     * <P>
     * 
     * @param path the full path of the output file, relative to the current
     *            directory
     * @param length the initial length of the file
     * <p>
     * @exception IOException if unable to open the file for writing
     */
    public FileOutputStream(String path, long length) throws IOException {
        this(new File(path), length);
    }

    /**
     * Creates a new FileOutputStream instance
     * <p>
     * 
     * @param aFile the file to write to
     * @param length the initial length of the file
     * <p>
     * @exception IOException if unable to open the file for writing
     * @exception IOException if length cannot be set on the file
     * @see #FileOutputStream(String,long)
     */
    public FileOutputStream(File aFile, long length) throws IOException {
        Assert.notNull(aFile);

        file = new RandomAccessFile(aFile, mode);
        try {
            file.seek(length);
            file.setLength(length);
        }
        catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * 
     * Closes this output stream and releases any system resources associated
     * with the stream.
     */
    @Override
    public void close() {
        IOTools.close(file);
    }

    /**
     * 
     * Writes the byte <code>b</code> into the output stream.
     * 
     * @param b the byte to write
     */
    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    /**
     * 
     * Writes <code>len</code> bytes of <code>contents</code>, starting at
     * <code>off</code>, into the output stream.
     */
    @Override
    public void write(byte[] contents, int off, int len) throws IOException {
        file.write(contents, off, len);
    }

    protected final RandomAccessFile file;
    private static final String mode = decrypt(toXorChars(""));

    /**
     * Prepares an encoded string literal for {@link #decrypt(char[])}.
     */
    private static char[] toXorChars(String s) {
        char[] retval = s.toCharArray();
        if (retval.length == 1)
            retval[0] ^= 0x3b;
        return retval;
    }

    /**
     * Decodes an encoded string literal with a repeating five-value XOR key.
     */
    private static String decrypt(char[] chars) {
        char[] source = chars;
        char[] result = source;
        int length = source.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
            case 0:
                result[i] ^= '.';
                break;
            case 1:
                result[i] ^= '`';
                break;
            case 2:
                result[i] ^= '{';
                break;
            case 3:
                result[i] ^= 'A';
                break;
            default:
                result[i] ^= ';';
                break;
            }
        }
        return new String(result).intern();
    }
}
