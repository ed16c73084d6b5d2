package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the method specific part of one user authentication method. A part without a name reads the
 * methods that no other part reads.
 */
public interface MessageCodecPart {

    String getName();

    Class[] getMessageClasses();

    void write(CountedMessage message, OutputStream out) throws IOException;

    CountedMessage read(ServiceContext context, byte[] user, byte[] service, byte[] method, InputStream in)
            throws IOException;
}
