package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The client session of SFTP protocol version 4: the requests of version 3, but attribute
 * requests name the attributes wanted and names and attributes come back in the version 4
 * form ({@link ArrayResultReader}, {@link TimestampedRecord}); files are opened with the
 * attributes given by the caller.
 */
public class TransferSessionFactory extends ProtocolClient2 {
    public static final int VERSION = 4;

    public TransferSessionFactory(Connection connection, SessionFactory factory) throws IOException {
        super(VERSION, connection, factory);
        registerDefaultTypes();
        handshake();
    }

    @Override
    protected void registerDefaultTypes() {
        super.registerDefaultTypes();
        registerMessageType(104, ArrayResultReader.class);
        registerMessageType(105, TimestampedRecord.class);
    }

    @Override
    public ArchiveFile getFileAttributes(String path) throws InetException {
        return requestAttributes(new FlaggedString(path, requestedAttributes()));
    }

    @Override
    public ArchiveFile getLinkAttributes(String path) throws InetException {
        return requestAttributes(new FlaggedStringMessage(path, requestedAttributes()));
    }

    @Override
    public ArchiveFile getHandleAttributes(byte[] handle) throws InetException {
        return requestAttributes(new FlaggedMessage(handle, requestedAttributes()));
    }

    /** Size, permissions, times and owner of a file. */
    private static com.elrorio.inet.Flags requestedAttributes() {
        com.elrorio.inet.Flags flags = new com.elrorio.inet.Flags();
        flags.setSizeFlag();
        flags.setPermissionsFlag();
        flags.setTimesFlag();
        flags.markAccessChanged();
        flags.markStartChanged();
        flags.markOwnerChanged();
        return flags;
    }

    /**
     * Opens a remote file and returns its handle.
     */
    public byte[] createPacket(String path, Cipher2 access, Flags flags, ArchiveFile attributes) throws InetException {
        Assert.notNull(path);
        Assert.notNull(access);
        Assert.notNull(flags);
        Assert.notNull(attributes);
        return open(path, access, flags, attributes);
    }
}
