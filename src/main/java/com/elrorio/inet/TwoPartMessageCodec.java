package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TwoPartMessageCodec implements MessageCodec4 {

    public int getId() {
        return 19;
    }

    public Class[] getMessageClasses() {
        return new Class[]{EncodedData.class};
    }

    public void write(AbstractTimeoutRequest message, OutputStream ostream) throws IOException {
        EncodedData request = (EncodedData) message;
        LongCodec.write(request.getRequestId(), ostream);
        ByteArrayCodec.write(request.getData(), ostream);
    }

    public AbstractTimeoutRequest read(ServiceContext connection, InputStream input) throws IOException {
        long id = LongCodec.read(input);
        byte[] bytes = ByteArrayCodec.read(input);
        return new EncodedData(connection, id, bytes);
    }
}
