package com.elrorio.inet;

import com.elrorio.util.net.TransportAddress;

/**
 * Formats and parses a {@link TransportAddress} in one of the text forms of a protocol.
 */
public interface AddressFormat {

    String format(TransportAddress address) throws ProtocolException2;

    TransportAddress parse(String text) throws ProtocolException2;
}
