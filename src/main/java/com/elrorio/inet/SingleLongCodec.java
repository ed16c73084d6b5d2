/*
 * Codec id 1 for NumberedMessage, whose single count field is written with LongCodec and read
 * back.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleLongCodec implements MessageCodec4
{
    public int getId()
    {
        return 1;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{NumberedMessage.class};
    }

    public void write(AbstractTimeoutRequest message, OutputStream out) throws IOException
    {
        NumberedMessage req = (NumberedMessage) message;
        LongCodec.write(req.getCount(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext serviceContext, InputStream in) throws IOException
    {
        // The cast narrows the long to int, so a value outside int range keeps only its low 32
        // bits.
        int count = (int) LongCodec.read(in);
        return new NumberedMessage(serviceContext, count);
    }
}
