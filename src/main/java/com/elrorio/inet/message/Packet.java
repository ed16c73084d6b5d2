package com.elrorio.inet.message;

import com.elrorio.util.Assert;

/**
 * A remote file opened in an SFTP session: its handle, the session and the entry it was
 * opened for.
 */
public class Packet {
    protected final byte[] handle;
    protected final ProtocolSession session;
    protected DirectoryEntry2 entry;

    public Packet(byte[] handle, ProtocolSession session) {
        Assert.notNull(handle);
        Assert.notNull(session);
        this.handle = (byte[]) handle.clone();
        this.session = session;
    }
}
