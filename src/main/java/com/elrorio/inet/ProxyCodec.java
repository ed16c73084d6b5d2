package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP OPENDIR request (type 11): uint32 id, string path.
 */
public class ProxyCodec implements MessageCodec4 {

    public int getId() {
        return 11;
    }

    public Class[] getMessageClasses() {
        return new Class[]{RetryEvent.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        RetryEvent message = (RetryEvent) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new RetryEvent(context, id, data);
    }
}
