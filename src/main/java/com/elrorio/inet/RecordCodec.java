package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageCodec4} for {@link DataEvent}s.
 */
public class RecordCodec implements MessageCodec4 {

    public int getId() {
        return 12;
    }

    public Class[] getMessageClasses() {
        return new Class[] {DataEvent.class};
    }

    public void write(AbstractTimeoutRequest request, OutputStream output) throws IOException {
        DataEvent m = (DataEvent) request;
        LongCodec.write(m.getRequestId(), output);
        ByteArrayCodec.write(m.getData(), output);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream input) throws IOException {
        long handle = LongCodec.read(input);
        byte[] data = ByteArrayCodec.read(input);
        return new DataEvent(context, handle, data);
    }
}
