/*
 * Serializes BlockEvent messages under codec id 6 as four fields in a fixed order: a long request
 * id, a header byte array, a 64-bit offset and a payload byte array. read takes the fields back in
 * that same order and builds a BlockEvent bound to the given context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompositeCodec2 implements MessageCodec4
{
    public int getId()
    {
        return 6;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{BlockEvent.class};
    }

    /**
     * Any message that is not a BlockEvent throws ClassCastException. The field order here must
     * stay in step with read.
     */
    public void write(AbstractTimeoutRequest message, OutputStream out) throws IOException
    {
        BlockEvent req = (BlockEvent) message;
        LongCodec.write(req.getRequestId(), out);
        ByteArrayCodec.write(req.getHeader(), out);
        Int64Codec.write(req.getOffset(), out);
        ByteArrayCodec.write(req.getPayload(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException
    {
        long counter = LongCodec.read(in);
        byte[] counterBytes = ByteArrayCodec.read(in);
        long value = Int64Codec.read(in);
        byte[] valueBytes = ByteArrayCodec.read(in);
        return new BlockEvent(context, counter, counterBytes, value, valueBytes);
    }
}
