package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract codec for the binary protocol messages.
 *
 * @see com.elrorio.inet.AbstractTimeoutRequest
 */

public interface MessageCodec4 {

    /**
     * Returns the message's id.
     *
     * @return a message's id.
     */

    int getId();

    /**
     * Returns the classes of messages associated with the codec.
     *
     * @return classes of messages associated with the codec.
     *
     * @see AbstractTimeoutRequest
     */

    Class[] getMessageClasses();

    /**
     * Writes specified message to the specified output stream.
     *
     * @param message
     *              message to write.
     * @param stream
     *              stream to write to.
     *
     * @throws IOException
     *              is thrown in case of some errors writing a message to stream.
     */

    void write(AbstractTimeoutRequest message, OutputStream stream) throws IOException;

    /**
     * Reads a binary request message from stream.
     *
     * @param context
     *              instance of service context for which read is made.
     * @param stream
     *              the stream to read message from.
     *
     * @return request message read from the stream.
     *
     * @throws IOException
     *              is thrown in case of some errors reading the message from the stream.
     */

    AbstractTimeoutRequest read(ServiceContext context, InputStream stream) throws IOException;
}
