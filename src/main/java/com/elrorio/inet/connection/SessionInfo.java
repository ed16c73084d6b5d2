package com.elrorio.inet.connection;

import java.net.InetAddress;

/**
 * What a client learned of the server while connecting: its address and the host key it presented.
 */
public class SessionInfo {

    private final InetAddress address;

    private final byte[] hostKey;

    public SessionInfo(InetAddress address, byte[] hostKey) {
        this.address = address;
        this.hostKey = (byte[]) hostKey.clone();
    }

    public InetAddress getAddress() {
        return address;
    }

    public byte[] getHostKey() {
        return (byte[]) hostKey.clone();
    }
}
