package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link FileHandleMessage2} that also carries {@link Flags}.
 */
public class FlaggedMessage extends FileHandleMessage2 {

    private final Flags flags;

    private static final String label = decodeString(toXorChars(""));

    /**
     * Reads a <code>FlaggedMessage</code> from the specified <code>InputStream</code>.
     * @param input input stream from which to read
     * @return read <code>FlaggedMessage</code>
     * @throws IOException if an I/O error occurs
     */
    public static BaseResponse readFrom(InputStream input, String enc) throws IOException {
        long transactionId = LongCodec.readId(input);
        byte[] handle = ByteArrayCodec.read(input);
        Flags flags = (Flags) Flags.read(input, enc);
        BaseResponse message = new FlaggedMessage(handle, flags);
        message.setRequestId(transactionId);
        return message;
    }

    /**
     * Initializes a new instance of this class with the specified handle and flags.
     * @param handle file handle
     * @param flags flags
     * @throws IllegalArgumentException if flags is <code>null</code>
     */
    public FlaggedMessage(byte[] handle, Flags flags) {
        super(handle);
        Assert.notNull(flags);
        this.flags = flags;
    }

    /**
     * Returns the value of flags for this message.
     * @return flags
     */
    public Flags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream output, String enc) throws IOException {
        super.writeTo(output, enc);
        flags.writeTo(output);
    }

    @Override
    public String toString() {
        return super.toString() + label + flags;
    }

    private static char[] toXorChars(String orig) {
        char[] dta = orig.toCharArray();
        if (dta.length == 1) {
            dta[0] ^= 0x57;
        }
        return dta;
    }
    
    private static String decodeString(char[] obs) {
        for (int i = 0, n = obs.length; i < n; ++i) {
            obs[i] ^= ((int) (i % 5) == 0 ? 'v' : (int) (i % 5) == 1 ? ')' : (int) (i % 5) == 2 ?
'c' : (int) (i % 5) == 3 ? 'L' : 'W');
        }
        return new String(obs).intern();
    }
}
