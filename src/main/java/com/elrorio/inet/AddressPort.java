/*
 * Holds an IP address as raw bytes together with a port, cloning the array both when it is stored
 * and when it is handed out, so a caller's edits never reach the kept copy.
 */
package com.elrorio.inet;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddressPort {
    private final byte[] address;
    private final int port;

    public AddressPort(byte[] address, int port) {
        this.address = (byte[]) address.clone();
        this.port = port;
    }

    public byte[] getAddressBytes() {
        return (byte[]) address.clone();
    }

    public InetAddress toInetAddress()
            throws UnknownHostException {
        // getByAddress accepts only 4-byte or 16-byte arrays and throws UnknownHostException for
        // any other length.
        return InetAddress.getByAddress(address);
    }

    public int getPort() {
        return port;
    }
}
