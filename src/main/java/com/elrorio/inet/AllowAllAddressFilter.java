package com.elrorio.inet;

import com.elrorio.inet.d.AddressFilter;
import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A permissive AddressFilter that allows any requests to pass through.
 */
public class AllowAllAddressFilter implements AddressFilter, Serializable {

    public boolean isAllowed(InetAddress inetAddress, byte[] localAddress) {
        Assert.notNull(inetAddress);
        Assert.notNull(localAddress);
        return true;
    }

}
