/*
 * Codec with type id 6 that maps ByteArrayMessage to and from a stream through ByteArrayCodec,
 * sending only the message's byte payload.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BytesPacketSerializer implements MessageCodec2 {
    
    public int getTypeId() {
        return 6;
    }
    
    public Class[] getMessageClasses() {
        return new Class[] { ByteArrayMessage.class };
    }
    
    public void writeMessage(CountedMessage message, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for any other class, so only the classes listed in
        // getMessageClasses may be routed here.
        ByteArrayMessage packet = (ByteArrayMessage) message;
        ByteArrayCodec.write(packet.getData(), stream);
    }
    
    public CountedMessage readMessage(ServiceContext context, InputStream stream) throws IOException {
        // Only the bytes travel on the stream, so the message is rebuilt with the caller's
        // context.
        byte[] value = ByteArrayCodec.read(stream);
        
        return new ByteArrayMessage(context, value);
    }
    
}
