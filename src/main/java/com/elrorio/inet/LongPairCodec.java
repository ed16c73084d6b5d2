package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageCodec2} for {@link LongRangeEvent}s, written as two long values.
 */
public final class LongPairCodec implements MessageCodec2 {

    public int getTypeId() {
        return 93;
    }

    public Class[] getMessageClasses() {
        return new Class[] {LongRangeEvent.class};
    }

    public void writeMessage(CountedMessage p, OutputStream output) throws IOException {
        LongRangeEvent e = (LongRangeEvent) p;
        LongCodec.write(e.getStart(), output);
        LongCodec.write(e.getEnd(), output);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream input) throws IOException {
        long x = LongCodec.read(input);
        long y = LongCodec.read(input);
        return new LongRangeEvent(context, x, y);
    }
}
