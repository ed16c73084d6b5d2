package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DeflateTransformer implements TransferCodec {

    private static final int DEFAULT_BUFFER_SIZE = 8092;

    private final int bufferSize;
    private final boolean compress;

    private static final String defaultName = decodeXorText(toXorChars(""));

    public DeflateTransformer(int bufferSize, boolean compress) {
        Assert.greater(bufferSize, 0L, defaultName);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }

    public DeflateTransformer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }

    public DeflateTransformer() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    public boolean isFramed() {
        return false;
    }

    // Escapes every 255 byte by doubling it and ends the stream with 255, 3.
    public void encode(InputStream in, OutputStream out, TransferListener listener) {
        int count;
        Throwable t = null;
        long total = 0;
        in = wrapInput(in, false);
        out = wrapOutput(out, compress);
        try {
            while ((count = in.read()) != -1) {
                int loc = 1;
                if (count == 255) {
                    out.write(255);
                    loc++;
                }
                out.write(count);
                total += loc;
                listener.dataTransferred(this, loc, total);
            }
            out.write(255);
            out.write(3);
            total += 2;
            listener.dataTransferred(this, 2L, total);
            finishOutput(out);
        } catch (Throwable e) {
            t = e;
        } finally {
            IOTools.close(in);
            listener.transferCompleted(this, total, t);
        }
    }

    // Undoes the escaping of encode; stops at end of input or at a terminating escape sequence.
    public void decode(InputStream in, OutputStream out, TransferListener listener) {
        int count;
        int loc = 0;
        in = wrapInput(in, compress);
        out = wrapOutput(out, false);
        Throwable t = null;
        long total = 0;
        try {
            while ((count = in.read()) != -1) {
                loc = 1;
                if (count == 255) {
                    count = in.read();
                    if (count != -1) {
                        loc++;
                        switch (count) {
                            case 1:
                                continue;
                            default:
                                break;
                        }

                        if (FrameTools.isTerminator((char) count)) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                out.write(count);
                total += loc;
                listener.dataTransferred(this, loc, total);
            }
            total += loc;
            listener.dataTransferred(this, loc, total);
            out.flush();
        } catch (Throwable e) {
            t = e;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, total, t);
        }
    }

    private InputStream wrapInput(InputStream in, boolean compress) {
        in = new BufferedInputStream(in, bufferSize);
        if (compress) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    private OutputStream wrapOutput(OutputStream out, boolean compress) {
        out = new BufferedOutputStream(out, bufferSize);
        if (compress) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    private void finishOutput(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 124;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }


}
