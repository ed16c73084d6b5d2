/*
 * Converts a TransportAddress to and from a pipe-delimited string of the form |type|host|port|.
 * format inserts an address-family code taken from the resolved host. parse splits the string and
 * reads the host and port from fixed positions, ignoring the type. A failure in either direction
 * is wrapped in ProtocolException2.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class TransportAddressCodec implements AddressFormat {
    private static final String SEPARATOR = "|";

    public String format(TransportAddress address) throws ProtocolException2 {
        try {
            StringBuffer out;
            (out = new StringBuffer()).append("|");
            out.append(this.getAddressType(address));
            out.append("|");
            out.append(address.getHost());
            out.append("|");
            out.append(address.getPort());
            out.append("|");
            return out.toString();
        } catch (Exception ex) {
            throw new ProtocolException2(ex);
        }
    }

    public TransportAddress parse(String addressString) throws ProtocolException2 {
        try {
            // Indices 2 and 3 are read as host and port; a short or non-numeric input throws here
            // and is wrapped below.
            String[] parts = StringTools.split(addressString, "|", true);
            return new TransportAddress(parts[2], Integer.parseInt(parts[3]));
        } catch (Exception ex) {
            throw new ProtocolException2(ex);
        }
    }

    // "1" for IPv4, "2" for IPv6, empty when the host is empty or of another kind.
    private String getAddressType(TransportAddress address) throws Exception {
        if (address.getHost().length() == 0) {
            return "";
        } else {
            InetAddress inetAddress;
            return (inetAddress = address.asInetAddress()) instanceof Inet4Address ? "1" : (inetAddress instanceof Inet6Address ? "2" : "");
        }
    }
}
