package com.elrorio.inet.connection;

import com.elrorio.inet.d.AddressFilter;
import com.elrorio.util.Assert;

import java.net.InetAddress;

/**
 * A host key check that records the address and host key of the server it is asked about
 * and leaves the decision to the check it wraps.
 */
public class SessionAddressFilter implements AddressFilter {

    private final AddressFilter filter;

    private SessionInfo sessionInfo = null;

    public SessionAddressFilter(AddressFilter filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public boolean isAllowed(InetAddress address, byte[] hostKey) {
        synchronized (this) {
            sessionInfo = new SessionInfo(address, hostKey);
        }
        return filter.isAllowed(address, hostKey);
    }

    /**
     * Returns what the last check saw, or null before the first check.
     */
    public synchronized SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
