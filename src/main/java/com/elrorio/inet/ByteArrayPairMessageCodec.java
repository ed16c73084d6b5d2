/*
 * Binary codec for a key/value pair message. It writes the timeout, then the key bytes, then the
 * value bytes, and reads the same three fields back in that order to rebuild the message for the
 * given service context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec for the {@link ByteArrayPairMessage} binary protocol command.
 *
 * @see com.elrorio.inet.ByteArrayPairMessage
 */

public class ByteArrayPairMessageCodec implements MessageCodec4 {

    /**
     * @see MessageCodec4#getId
     */

    public int getId() {
        return 20;
    }

    /**
     * @see MessageCodec4#getMessageClasses
     */

    public Class[] getMessageClasses() {
        return new Class[]{ByteArrayPairMessage.class};
    }

    /**
     * @see MessageCodec4#write
     */

    public void write(AbstractTimeoutRequest message, OutputStream stream) throws IOException {

        // The cast throws ClassCastException if any other request type is passed in.
        ByteArrayPairMessage pairMessage = (ByteArrayPairMessage) message;

        // The field order must match read below. Swapping key and value on one side only would
        // silently swap them on the other.
        LongCodec.writeLong(pairMessage.getTimeout(), stream);
        ByteArrayCodec.write(pairMessage.getKey(), stream);
        ByteArrayCodec.write(pairMessage.getValue(), stream);
    }

    /**
     * @see MessageCodec4#read
     */

    public AbstractTimeoutRequest read(ServiceContext context, InputStream stream) throws IOException {

        long timeout = LongCodec.readLong(stream);
        byte[] key = ByteArrayCodec.read(stream);
        byte[] value = ByteArrayCodec.read(stream);

        return new ByteArrayPairMessage(context, timeout, key, value);
    }
}
