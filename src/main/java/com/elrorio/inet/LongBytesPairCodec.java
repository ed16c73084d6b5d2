package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP RENAME request (type 18): uint32 id, string oldpath, string newpath.
 */
public class LongBytesPairCodec implements MessageCodec4 {

    public int getId() {
        return 18;
    }

    public Class[] getMessageClasses() {
        return new Class[]{CredentialsEvent.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        CredentialsEvent message = (CredentialsEvent) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getUsernameBytes(), out);
        ByteArrayCodec.write(message.getPasswordBytes(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] from = ByteArrayCodec.read(in);
        byte[] to = ByteArrayCodec.read(in);
        return new CredentialsEvent(context, id, from, to);
    }
}
