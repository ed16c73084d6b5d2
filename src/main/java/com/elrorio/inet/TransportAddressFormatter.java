/*
 * Converts a TransportAddress to and from a comma-separated list of numbers. Each address byte is
 * written as an unsigned decimal, followed by the port as its high byte and then its low byte. Any
 * exception in either direction is wrapped in ProtocolException2.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

public class TransportAddressFormatter implements AddressFormat {
    private static final String separator = ",";

    public TransportAddressFormatter() {
    }

    // Formats the address as comma-separated address bytes followed by the port's high and low byte.
    public String format(TransportAddress address) throws ProtocolException2 {
        try {
            byte[] ip = address.asInetAddress().getAddress();
            StringBuffer out = new StringBuffer();

            for (byte b : ip) {
                // Masking with 255 prints each byte as 0 to 255 instead of a negative value.
                out.append(b & 255);
                out.append(",");
            }

            int port = address.getPort();
            // Port 8080 gives 31 and 144, since 31 * 256 + 144 = 8080.
            out.append(port >> 8 & 255);
            out.append(",");
            out.append(port & 255);
            return out.toString();
        } catch (Exception e) {
            throw new ProtocolException2(e);
        }
    }

    public TransportAddress parse(String value) throws ProtocolException2 {
        try {
            String[] in = value.split(",");
            // Every field except the last two belongs to the address; with fewer than two fields
            // the array size is negative, and the resulting exception is wrapped.
            String[] ip = ArrayTools.copy(in, 0, new String[in.length - 2]);
            // Rebuilds the port from its high and low parts: 31 and 144 give 31 << 8 | 144 = 8080.
            int port = Integer.parseInt(in[in.length - 2]) << 8 | Integer.parseInt(in[in.length - 1]);
            return new TransportAddress(StringTools.combine(".", ip), port);
        } catch (Exception e) {
            throw new ProtocolException2(e);
        }
    }
}
