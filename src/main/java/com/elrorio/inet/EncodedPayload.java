package com.elrorio.inet;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A long host address and port (RFC 1639): address family, address bytes and port.
 */
public final class EncodedPayload {

    private final byte[] bytes;
    private final int checksum;
    private final TransferMode mode;

    public EncodedPayload(byte[] bytes, int checksum, TransferMode mode) {
        this.bytes = (byte[]) bytes.clone();
        this.checksum = checksum;
        this.mode = mode;
    }

    /** The address bytes. */
    public byte[] getBytes() {
        return (byte[]) bytes.clone();
    }

    /** The port, as the two bytes that follow the address. */
    public int getChecksum() {
        return checksum;
    }

    public int getPort() {
        return checksum;
    }

    public TransferMode getMode() {
        return mode;
    }

    public InetAddress getAddress() throws UnknownHostException {
        return InetAddress.getByAddress(bytes);
    }
}
