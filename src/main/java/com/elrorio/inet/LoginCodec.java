package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP HANDLE reply (type 102): uint32 id, string handle.
 */
public class LoginCodec implements MessageCodec4 {

    public int getId() {
        return 102;
    }

    public Class[] getMessageClasses() {
        return new Class[]{BinaryCommand.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        BinaryCommand message = (BinaryCommand) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new BinaryCommand(context, id, data);
    }
}
