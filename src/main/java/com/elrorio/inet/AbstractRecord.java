package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP OPEN request (type 3): uint32 id, string filename, uint32 pflags, ATTRS.
 * The pflags word joins the access mode and the creation mode.
 */
public class AbstractRecord extends BaseResponse implements Versioned {
    public static final int TYPE = 3;

    protected final String file;
    protected final Cipher2 statement;
    protected final Flags filename;
    protected final ArchiveFile mlst;

    public static BaseResponse readFrom(InputStream source, String encoding) throws IOException {
        long id = LongCodec.readLong(source);
        String file = ByteArrayCodec.readString(source, encoding);
        int pflags = LongCodec.readInt(source);
        BaseResponse message = new AbstractRecord(file, new Cipher2(pflags), new Flags(0), ArchiveFile.read(source, encoding));
        message.setRequestId(id);
        return message;
    }

    public AbstractRecord(String file, Cipher2 statement, Flags filename, ArchiveFile mlst) {
        super(TYPE);
        Assert.notNull(file);
        Assert.notNull(statement);
        Assert.notNull(filename);
        Assert.notNull(mlst);
        this.file = file;
        this.statement = statement;
        this.filename = filename;
        this.mlst = mlst;
    }

    public String getPath() {
        return file;
    }

    public Cipher2 getAccess() {
        return statement;
    }

    public Flags getFlags() {
        return filename;
    }

    public ArchiveFile getAttrs() {
        return mlst;
    }

    @Override
    public void writeTo(OutputStream destination, String encoding) throws IOException {
        super.writeTo(destination, encoding);
        ByteArrayCodec.writeString(file, encoding, destination);
        LongCodec.writeInt(statement.getValue() | filename.getValue(), destination);
        mlst.write(destination, encoding);
    }

    /** Writes the packet type and request id only (subclasses write another body). */
    protected final void writeHeader(OutputStream destination, String encoding) throws IOException {
        super.writeTo(destination, encoding);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return TYPE + " " + file;
    }
}
