package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a path.
 */
public class PathMessage extends BaseResponse implements Versioned {

    /**
     * Identifies the type of this message.
     */
    public static final int TYPE_ID = 19;

    private final String path;

    private final static String label = xorDecode(toXorChars(""));

    /**
     * Reads an <code>PathMessage</code> from the specified <code>InputStream</code>.
     * @param input input stream from which to read
     * @return read <code>PathMessage</code>
     * @throws IOException if an I/O error occurs
     */
    public static BaseResponse readFrom(InputStream input, String encoding) throws IOException {
        long seq = LongCodec.readId(input);
        BaseResponse message = new PathMessage(ByteArrayCodec.readString(input, encoding));
        message.setRequestId(seq);
        return message;
    }

    /**
     * Initializes a new instance of this class with the specified path.
     * @param path path
     */
    public PathMessage(String path) {
        super(TYPE_ID);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Returns the path for this message.
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * @see BaseResponse#writeTo
     */
    @Override
    public void writeTo(OutputStream output, String encoding) throws IOException {
        super.writeTo(output, encoding);
        ByteArrayCodec.writeString(path, encoding, output);
    }

    /**
     * @see Versioned#accept
     */
    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return ((ResponseReader) visitor).decodePath(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x2d;
        }
        return dta;
    }
    
    private static String xorDecode(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? '\u000c' : (int) (i % 5) == 1 ? 'Q' : (int) (i % 5)
== 2 ? '\u0019' : (int) (i % 5) == 3 ? '\u000c' : '-');
        }
        return new String(obs).intern();
    }
}
