package com.elrorio.inet.d;

import java.net.InetAddress;

/**
 * Decides whether the host key a server presents is accepted for its address.
 */
public interface AddressFilter {

    boolean isAllowed(InetAddress address, byte[] hostKey);
}
