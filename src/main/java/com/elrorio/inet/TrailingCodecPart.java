package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Any other method of a user authentication request (<code>ExtraDataPacket</code>): the method specific data as
 * it stands.
 */
public final class TrailingCodecPart implements MessageCodecPart {

    public String getName() {
        return null;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ExtraDataPacket.class};
    }

    public void write(CountedMessage message, OutputStream out) throws IOException {
        out.write(((ExtraDataPacket) message).getExtraData());
    }

    public CountedMessage read(ServiceContext context, byte[] user, byte[] service, byte[] method, InputStream in)
            throws IOException {
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new ExtraDataPacket(context, user, service, method, data);
    }
}
