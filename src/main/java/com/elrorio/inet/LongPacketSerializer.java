/*
 * Codec with type id 100 that writes a LongValueMessage's long through LongCodec and reads it back
 * into a new message bound to the caller's context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongPacketSerializer implements MessageCodec2 {
    public int getTypeId() {
        return 100;
    }
    
    public Class[] getMessageClasses() {
        return new Class[] { LongValueMessage.class };
    }
    
    public void writeMessage(CountedMessage message, OutputStream stream) throws IOException {
        // Any other message class causes a ClassCastException.
        LongValueMessage packet = (LongValueMessage) message;
        LongCodec.write(packet.getValue(), stream);
    }
    
    public CountedMessage readMessage(ServiceContext context, InputStream stream) throws IOException {
        // A read failure from LongCodec propagates before any message is built.
        long value = LongCodec.read(stream);
        
        return new LongValueMessage(context, value);
    }
    
}
