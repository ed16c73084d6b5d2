package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The flags word of SFTP file attributes: which of the optional fields follow
 * (0x1, 0x2, 0x4, 0x8 and the extended bit 0x80000000).
 */
public class OptionFlags {

    private static final int ONE = 0x00000001;
    private static final int TWO = 0x00000002;
    private static final int FOUR = 0x00000004;
    private static final int EIGHT = 0x00000008;
    private static final int SIGN = 0x80000000;

    protected int flags;

    public static OptionFlags readFlags(InputStream in, String charset) throws IOException {
        OptionFlags result = new OptionFlags();
        result.flags = LongCodec.readInt(in);
        return result;
    }

    public void writeTo(OutputStream out) throws IOException {
        LongCodec.writeInt(flags, out);
    }

    public boolean getOne() {
        return (flags & ONE) != 0;
    }

    public void setOne() {
        flags |= ONE;
    }

    public boolean getTwo() {
        return (flags & TWO) != 0;
    }

    public void setTwo() {
        flags |= TWO;
    }

    public boolean getFour() {
        return (flags & FOUR) != 0;
    }

    public void setFour() {
        flags |= FOUR;
    }

    public boolean getEight() {
        return (flags & EIGHT) != 0;
    }

    public void setEight() {
        flags |= EIGHT;
    }

    public boolean getSign() {
        return (flags & SIGN) != 0;
    }

    public void setSign() {
        flags |= SIGN;
    }
}
