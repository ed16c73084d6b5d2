package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP DATA reply (type 103): uint32 id, string data.
 */
public class DataCommandCodec implements MessageCodec4 {

    public int getId() {
        return 103;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DataCommand3.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        DataCommand3 message = (DataCommand3) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new DataCommand3(context, id, data);
    }
}
