package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Codec of the SFTP VERSION message (type 2): uint32 version, then pairs of string extension name, string data.
 */
public class DefaultMessageCodec implements MessageCodec4 {

    public int getId() {
        return 2;
    }

    public Class[] getMessageClasses() {
        return new Class[]{HandshakeMessage.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        HandshakeMessage message = (HandshakeMessage) m;
        LongCodec.write(message.getVersion(), out);
        for (Iterator i = message.getExtensions().entrySet().iterator(); i.hasNext();) {
            Map.Entry extension = (Map.Entry) i.next();
            ByteArrayCodec.write((byte[]) extension.getKey(), out);
            ByteArrayCodec.write((byte[]) extension.getValue(), out);
        }
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        int version = (int) LongCodec.read(in);
        Map extensions = new LinkedHashMap();
        while (in.available() > 0) {
            byte[] name = ByteArrayCodec.read(in);
            extensions.put(name, ByteArrayCodec.read(in));
        }
        return new HandshakeMessage(context, version, extensions);
    }
}
