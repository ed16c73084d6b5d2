/*
 * Transfer codec that converts between lines of text and a framed byte form, optionally
 * deflate-compressed. encode writes each line in the configured charset, puts a 0xFF marker pair
 * between lines and another at the end, and compresses only its output. decode optionally inflates
 * its input and turns record markers back into the line separator. Both methods catch every
 * Throwable so the TransferListener always receives transferCompleted.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class StreamCompressor implements TransferCodec {
    private static final String DEFAULT_ENCODING;
    private static final String LINE_SEPARATOR;
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    private final String charset;
    private final int bufferSize;
    private final boolean compressed;
    private static final String[] labels;

    static {
        String[] strings = new String[2];
        DEFAULT_ENCODING = xorToString(toXorChars(""));
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        // labels must be assigned before the next line reads labels[0], otherwise class
        // initialization would fail with a NullPointerException.
        labels = strings;
        // Cached for decode. encode reads the same property, named by labels[0], on each call.
        LINE_SEPARATOR = System.getProperty(labels[0]);
    }

    /**
     * charset must be non-blank and bufferSize positive. The buffer size applies to every buffered
     * wrapper this codec creates.
     */
    public StreamCompressor(String charset, int bufferSize, boolean compressed) {
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.greater(bufferSize, 0L, labels[1]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    public StreamCompressor(boolean compressed) {
        this(DEFAULT_ENCODING, DEFAULT_BUFFER_SIZE, compressed);
    }

    public StreamCompressor() {
        this(DEFAULT_ENCODING, DEFAULT_BUFFER_SIZE, false);
    }

    public boolean isBinary() {
        return false;
    }

    public void encode(InputStream in, OutputStream out, TransferListener tl) {
        Throwable ex = null;
        long bytesWritten = 0;
        try {
            // The input is never inflated here, and the reader uses the platform default charset;
            // charset governs only the bytes written out.
            InputStreamReader input = new InputStreamReader(wrapInput(in, false));
            OutputStream output = wrapOutput(out, compressed);

            StringBuffer buff = new StringBuffer();
            String lineSep = System.getProperty(StreamCompressor.labels[0]);
            boolean firstTime = true;
            while (IOTools.readSequence(input, buff, lineSep, false) != -1) {
                if (!firstTime) {
                    // 0xFF 0x01 separates consecutive lines
                    output.write(0xFF);
                    output.write(0x1);
                }
                output.write(buff.toString().getBytes(charset));
                // Progress counts chars plus 2 for a marker, so a three-char line adds 5.
                bytesWritten += buff.length() + 2;
                tl.dataTransferred(this, buff.length() + 2, bytesWritten);
                if (firstTime) firstTime = false;
                buff.setLength(0);
            }
            // 0xFF 0x03 ends the data
            output.write(0xFF);
            output.write(0x3);
            tl.dataTransferred(this, 2, bytesWritten += 2);
            // Finishing and flushing pushes the end marker through the wrappers. out itself stays
            // open, while the finally block closes in.
            finishStream(output);
        }
        catch (Throwable cx) {
            ex = cx;
        }
        finally {
            IOTools.close(in);
            tl.transferCompleted(this, bytesWritten, ex);
        }
    }

    public void decode(InputStream in, OutputStream out, TransferListener tl) {
        Throwable ex = null;
        long bytesWritten = 0;
        try {
            // Only the framed side is inflated, and the writer encodes chars with charset.
            InputStream input = wrapInput(in, compressed);
            Writer output = new OutputStreamWriter(wrapOutput(out, false), charset);

            int count = 0;
            int bytesRead;
            while ((bytesRead = input.read()) != -1) {
                // count restarts at 1 for each byte. A marker whose second byte ends a record
                // counts 2 plus the separator length.
                count = 1;
                // 0xFF starts a two-byte marker
                if (bytesRead == 0xFF) {
                    bytesRead = input.read();
                    count++;
                    // A lone 0xFF at the end of input is dropped.
                    if (bytesRead == -1) break;
                    if (FrameTools.isEndOfRecord(bytesRead)) {
                        output.write(LINE_SEPARATOR);
                        count += LINE_SEPARATOR.length();
                        if (FrameTools.isEndOfFile(bytesRead)) break;
                        continue;
                    }
                    else {
                        // When FrameTools does not treat the second byte as a record end, the 0xFF
                        // is dropped and only that byte is written.
                        output.write(bytesRead);
                    }
                }
                else {
                    output.write(bytesRead);
                }
                bytesWritten += count;
                tl.dataTransferred(this, count, bytesWritten);

            }
            bytesWritten += count;
            tl.dataTransferred(this, count, bytesWritten);
            // The flush moves pending data from the writer and the buffer into out before the
            // finally block closes out.
            output.flush();
        }
        catch (Throwable cx) {
            ex = cx;
        }
        finally {
            IOTools.close(out);
            tl.transferCompleted(this, bytesWritten, ex);
        }
    }

    private InputStream wrapInput(InputStream input, boolean compressed) {
        InputStream result = new BufferedInputStream(input, bufferSize);
        if (compressed) result = new InflaterInputStream(result);
        return result;
    }

    private OutputStream wrapOutput(OutputStream output, boolean compressed) {
        OutputStream result = new BufferedOutputStream(output, bufferSize);
        if (compressed) result = new DeflaterOutputStream(result);
        return result;
    }

    private void finishStream(OutputStream output) throws IOException {
        // finish writes the remaining compressed data and its trailer without closing the stream,
        // and flush then drains the buffer underneath.
        if (output instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream)output).finish();
        }
        output.flush();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'v';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 'v' : '[') : '3') : 'q') : '6');
        }
        return new String(chars).intern();
    }
}
