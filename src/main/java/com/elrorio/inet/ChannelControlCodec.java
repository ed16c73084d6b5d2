package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the channel open failure (<code>KeyExchangeMessage</code>): recipient channel, reason code,
 * description and language tag.
 */
public final class ChannelControlCodec implements MessageCodec2 {

    public int getTypeId() {
        return 92;
    }

    public Class[] getMessageClasses() {
        return new Class[]{KeyExchangeMessage.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        KeyExchangeMessage failure = (KeyExchangeMessage) message;
        LongCodec.write(failure.getSequenceNumber(), out);
        LongCodec.write(failure.getLimit(), out);
        ByteArrayCodec.writeBytes(failure.getPublicKey(), out);
        ByteArrayCodec.writeBytes(failure.getSignature(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        long recipient = LongCodec.read(in);
        long reason = LongCodec.read(in);
        byte[] description = ByteArrayCodec.readBytes(in);
        byte[] language = ByteArrayCodec.readBytes(in);
        return new KeyExchangeMessage(context, recipient, reason, description, language);
    }
}
