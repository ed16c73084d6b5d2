package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How a file of an SFTP open request of version 5 and later is opened: the desired access
 * word and the flags word.
 */
public class ContentInfo {
    private final Cipher2 statement;
    private final Flags filename;

    public static ContentInfo readFrom(InputStream in, String charset) throws IOException {
        Assert.notNull(in);
        Cipher2 access = new Cipher2(LongCodec.readInt(in));
        Flags flags = new Flags(LongCodec.readInt(in));
        return new ContentInfo(access, flags);
    }

    public static void write(Cipher2 statement, Flags filename, OutputStream out) throws IOException {
        LongCodec.writeInt(statement.getValue(), out);
        LongCodec.writeInt(filename.getValue(), out);
    }

    public ContentInfo(Cipher2 statement, Flags filename) {
        Assert.notNull(statement);
        Assert.notNull(filename);
        this.statement = statement;
        this.filename = filename;
    }

    /** The desired access word. */
    public Cipher2 getStatement() {
        return statement;
    }

    /** The flags word. */
    public Flags getFilename() {
        return filename;
    }
}
