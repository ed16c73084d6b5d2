package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the request specific part of one channel request type.
 */
public interface PacketFieldCodec {

    String getName();

    Class[] getMessageClasses();

    void write(CountedMessage message, OutputStream out) throws IOException;

    CountedMessage read(ServiceContext context, long channelId, boolean replyRequired, InputStream in) throws IOException;
}
