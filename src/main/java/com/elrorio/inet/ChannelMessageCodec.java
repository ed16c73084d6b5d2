package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the channel open confirmation (<code>RangeEvent</code>): recipient channel, sender channel,
 * initial window size, maximum packet size and the channel type specific data.
 */
public final class ChannelMessageCodec implements MessageCodec2 {

    public int getTypeId() {
        return 91;
    }

    public Class[] getMessageClasses() {
        return new Class[]{RangeEvent.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        RangeEvent event = (RangeEvent) message;
        LongCodec.write(event.getFirst(), out);
        LongCodec.write(event.getLast(), out);
        LongCodec.write(event.getOffset(), out);
        LongCodec.write(event.getLength(), out);
        out.write(event.getPayload());
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        long recipient = LongCodec.read(in);
        long sender = LongCodec.read(in);
        long window = LongCodec.read(in);
        long maxPacket = LongCodec.read(in);
        byte[] payload = new byte[in.available()];
        IOTools.read(payload, in);
        return new RangeEvent(context, recipient, sender, window, maxPacket, payload);
    }
}
