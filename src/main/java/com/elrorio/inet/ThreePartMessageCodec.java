package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreePartMessageCodec implements MessageCodec4 {

    public int getId() {
        return 9;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DataPacket2.class};
    }

    public void write(AbstractTimeoutRequest message, OutputStream ostream) throws IOException {
        DataPacket2 dataPacket = (DataPacket2) message;
        LongCodec.write(dataPacket.getRequestId(), ostream);
        ByteArrayCodec.write(dataPacket.getData(), ostream);
        FileAttributesCodec.writeAttributes(dataPacket.getPayload(), ostream);
    }

    public AbstractTimeoutRequest read(ServiceContext connection, InputStream istream) throws IOException {
        long id = LongCodec.read(istream);
        byte[] bytes = ByteArrayCodec.read(istream);
        FileAttributes2 data = FileAttributesCodec.readAttributes(istream);
        return new DataPacket2(connection, id, bytes, data);

    }
}
