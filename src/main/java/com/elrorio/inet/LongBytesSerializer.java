/*
 * Binary codec with id 15 for TextMessage2. write emits the timeout through LongCodec and then the
 * data through ByteArrayCodec. read consumes them in that same order to rebuild the message, so
 * both sides must keep the order in step.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesSerializer implements MessageCodec4 {
    
    public int getId() {
        return 0xF;
    }
    public Class[] getMessageClasses() {
        return new Class[]{TextMessage2.class};
    }
    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        TextMessage2 tm = (TextMessage2)m;
        LongCodec.write(tm.getTimeout(), out);
        ByteArrayCodec.write(tm.getData(), out);
    }
    public AbstractTimeoutRequest read(ServiceContext connection, InputStream in) throws IOException {
        long timeout = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new TextMessage2(connection, timeout, data);
    }
}
