package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One name of an SFTP name reply: the file name, its long (listing) form and its attributes.
 */
public class NameEntry {

    private final byte[] name;
    private final byte[] longName;
    private final ArchiveFile attrs;

    public static NameEntry readFrom(InputStream in, String charset) throws IOException {
        byte[] name = ByteArrayCodec.readBytes(in);
        byte[] longName = ByteArrayCodec.readBytes(in);
        return new NameEntry(name, longName, ArchiveFile.read(in, charset));
    }

    public NameEntry(byte[] name, byte[] longName, ArchiveFile attrs) {
        Assert.notNull(name);
        Assert.notNull(longName);
        Assert.notNull(attrs);
        this.name = (byte[]) name.clone();
        this.longName = (byte[]) longName.clone();
        this.attrs = attrs;
    }

    /**
     * Returns the file name decoded with the given charset.
     */
    public String getName(String charset) {
        try {
            return new String(name, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getBytes() {
        return (byte[]) name.clone();
    }

    public ArchiveFile getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        ByteArrayCodec.writeBytes(name, out);
        ByteArrayCodec.writeBytes(longName, out);
        attrs.write(out, charset);
    }

    @Override
    public String toString() {
        return new String(longName);
    }
}
