package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;

/**
 * Packet whose bytes are created by the session of a directory entry.
 */
public class EncryptedPacket extends Packet {

    private static byte[] encryptPacket(final DirectoryEntry2 entry, final Cipher2 cipher, final Flags flags) throws InetException {
        Assert.notNull(entry);
        Assert.notNull(cipher);
        Assert.notNull(flags);
        FileAttributes attributes = new FileAttributes();
        attributes.setProfile(FileType.REGULAR);
        TransferSessionFactory factory = (TransferSessionFactory) entry.getSession();
        return factory.createPacket(entry.getPath(), cipher, flags, attributes);
    }

    /**
     * Constructs EncryptedPacket with the given parameters.
     *
     * @param source entry whose session is used for communications
     * @param cipher cipher passed to the session
     * @param flags  flags passed to the session
     * @throws com.elrorio.inet.message.InetException in case of any communication failure
     */
    public EncryptedPacket(DirectoryEntry2 source, Cipher2 cipher, Flags flags) throws InetException {
        this(encryptPacket(source, cipher, flags), (ProtocolSession) source.getSession());
        entry = source;
    }

    protected EncryptedPacket(byte[] encodedPacket, ProtocolSession protocolSession) {
        super(encodedPacket, protocolSession);
    }

}
