package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the channel close message (<code>ChannelCloseMessage</code>): recipient channel.
 */
public final class D7Serializer implements MessageCodec2 {

    public int getTypeId() {
        return 97;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ChannelCloseMessage.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        LongCodec.write(((ChannelCloseMessage) message).getRecipientChannel(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        return new ChannelCloseMessage(context, LongCodec.read(in));
    }
}
