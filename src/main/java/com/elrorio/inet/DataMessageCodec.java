package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec implements MessageCodec2 {

    public int getTypeId() {
        return 94;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DataCommand2.class};
    }

    public void writeMessage(CountedMessage message, OutputStream outputStream) throws IOException {
        DataCommand2 data = (DataCommand2) message;
        LongCodec.writeLong(data.getOffset(), outputStream);
        ByteArrayCodec.writeBytes(data.getData(), outputStream);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream inputStream) throws IOException {
        long offset = LongCodec.readLong(inputStream);
        byte[] content = ByteArrayCodec.readBytes(inputStream);
        return new DataCommand2(context, offset, content);
    }

}
