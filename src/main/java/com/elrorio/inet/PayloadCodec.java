package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PayloadCodec {

    String getName();

    Class[] getMessageClasses();

    void write(CountedMessage message, OutputStream stream) throws IOException;

    CountedMessage read(ServiceContext connection, byte[] address, boolean incoming, InputStream stream) throws IOException;
}
