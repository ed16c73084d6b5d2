package com.elrorio.inet.util.connection;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address helpers: resolving host names and comparing bindings.
 */
public final class InetTools {

    private InetTools() {
    }

    /** Returns the IP address of the given host name or address, or the argument itself if it can't be resolved. */
    public static String getIP(String host) {
        if (host == null) {
            return null;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    /** Returns the IP address of this machine. */
    public static String getLocalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** Tells whether the two host names or addresses stand for the same machine. */
    public static boolean sameHost(String host1, String host2) {
        if (host1 == null || host2 == null) {
            return host1 == host2;
        }
        if (host1.equalsIgnoreCase(host2)) {
            return true;
        }
        try {
            InetAddress a1 = InetAddress.getByName(host1);
            InetAddress a2 = InetAddress.getByName(host2);
            return a1.equals(a2) || a1.isLoopbackAddress() && a2.isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Tells whether listening on host1:port1 and on host2:port2 would take the same binding: same port and
     * the same host, or either host the wildcard (empty, "0.0.0.0" or "::").
     */
    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        if (port1 != port2) {
            return false;
        }
        if (isWildcard(host1) || isWildcard(host2)) {
            return true;
        }
        return sameHost(host1, host2);
    }

    private static boolean isWildcard(String host) {
        if (host == null || host.trim().length() == 0) {
            return true;
        }
        try {
            return InetAddress.getByName(host.trim()).isAnyLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
