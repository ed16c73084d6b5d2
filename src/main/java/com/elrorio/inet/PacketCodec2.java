package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the method-specific part of an SSH user authentication request, named by its
 * method: writes the part of a message, reads it back given the user and service bytes.
 */
public interface PacketCodec2 {

    String getName();

    Class[] getClasses();

    void writePacket(CountedMessage message, OutputStream out) throws IOException;

    CountedMessage readPacket(ServiceContext context, byte[] user, byte[] service, InputStream in) throws IOException;
}
