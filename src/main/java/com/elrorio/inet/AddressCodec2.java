package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

/**
 * This class provides utility methods for formatting/parsing {@link TransportAddress}es.
 */
public class AddressCodec2 implements AddressFormat {

    private static final String SEPARATOR = "|";

    /**
     * @throws ProtocolException2 if the address cannot be formatted
     */
    public String format(TransportAddress address) throws ProtocolException2 {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(SEPARATOR);
            buffer.append(SEPARATOR);
            buffer.append(SEPARATOR);
            buffer.append(address.getPort());
            buffer.append(SEPARATOR);
            return buffer.toString();
        } catch (Exception e) {
            throw new ProtocolException2(e);
        }
    }

    /**
     * @throws ProtocolException2 if the string cannot be parsed
     */
    public TransportAddress parse(String str) throws ProtocolException2 {
        try {
            String[] parts = StringTools.split(str, SEPARATOR, true);
            return new TransportAddress("", Integer.parseInt(parts[3]));
        } catch (Exception e) {
            throw new ProtocolException2(e);
        }
    }
}
