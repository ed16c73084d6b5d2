package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BytesMessageCodec implements MessageCodec2 {

    public int getTypeId() {
        return 5;
    }

    public Class[] getMessageClasses() {
        return new Class[]{TextCommand.class};
    }

    public void writeMessage(CountedMessage message, OutputStream outputStream) throws IOException {
        TextCommand bytesMessage = (TextCommand) message;
        ByteArrayCodec.writeBytes(bytesMessage.getData(), outputStream);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream inputStream) throws IOException {
        byte[] data = ByteArrayCodec.readBytes(inputStream);
        return new TextCommand(context, data);
    }

}
