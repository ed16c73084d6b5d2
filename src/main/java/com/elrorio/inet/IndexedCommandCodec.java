/*
 * Binary codec for an indexed command. It writes the timeout and then the index, both as longs,
 * and reads them back in the same order to build the command for a service context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec for the {@link IndexedCommand} binary protocol command.
 *
 * @see com.elrorio.inet.IndexedCommand
 */

public class IndexedCommandCodec implements MessageCodec4 {

    /**
     * @see MessageCodec4#getId
     */

    public int getId() {
        return 101;
    }

    /**
     * @see MessageCodec4#getMessageClasses
     */

    public Class[] getMessageClasses() {
        return new Class[]{IndexedCommand.class};
    }

    /**
     * @see MessageCodec4#write
     */

    public void write(AbstractTimeoutRequest message, OutputStream stream) throws IOException {

        IndexedCommand command = (IndexedCommand) message;

        LongCodec.writeLong(command.getTimeout(), stream);
        // The index is widened to a long on the wire, matching the two long reads in read.
        LongCodec.writeLong(command.getIndex(), stream);
    }

    /**
     * @see MessageCodec4#read
     */

    public AbstractTimeoutRequest read(ServiceContext context, InputStream stream) throws IOException {

        long timeout = LongCodec.readLong(stream);
        // The long is narrowed to an int here, so values outside the int range wrap. For example,
        // 2^32 + 5 is read back as 5.
        int index = (int) LongCodec.readLong(stream);

        return new IndexedCommand(context, timeout, index);
    }
}
