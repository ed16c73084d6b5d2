package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The client session of SFTP protocol version 4: the requests of version 3, and files
 * opened with the attributes given by the caller (the version 4 attribute form when the
 * caller passes {@link FileAttributes}).
 */
public class TransferSessionFactory extends ProtocolClient2 {
    public static final int VERSION = 4;

    public TransferSessionFactory(Connection connection, SessionFactory factory) throws IOException {
        super(VERSION, connection, factory);
        registerDefaultTypes();
        handshake();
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
