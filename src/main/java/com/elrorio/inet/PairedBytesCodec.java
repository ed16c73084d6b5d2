package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the user authentication banner (<code>ByteStringPairMessage</code>): message and language tag.
 */
public final class PairedBytesCodec implements MessageCodec2 {

    public int getTypeId() {
        return 53;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ByteStringPairMessage.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        ByteStringPairMessage banner = (ByteStringPairMessage) message;
        ByteArrayCodec.writeBytes(banner.getFirstBytes(), out);
        ByteArrayCodec.writeBytes(banner.getSecondBytes(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        byte[] text = ByteArrayCodec.readBytes(in);
        byte[] language = ByteArrayCodec.readBytes(in);
        return new ByteStringPairMessage(context, text, language);
    }
}
