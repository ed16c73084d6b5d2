package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes channel extended data (<code>RangeDataCommand</code>): recipient channel, data type code, data.
 */
public final class ChannelDataCodec implements MessageCodec2 {

    public int getTypeId() {
        return 95;
    }

    public Class[] getMessageClasses() {
        return new Class[]{RangeDataCommand.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        RangeDataCommand command = (RangeDataCommand) message;
        LongCodec.write(command.getStart(), out);
        LongCodec.write(command.getEnd(), out);
        ByteArrayCodec.writeBytes(command.getData(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        long recipient = LongCodec.read(in);
        long type = LongCodec.read(in);
        byte[] data = ByteArrayCodec.readBytes(in);
        return new RangeDataCommand(context, recipient, type, data);
    }
}
