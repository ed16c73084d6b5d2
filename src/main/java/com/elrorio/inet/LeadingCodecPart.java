package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The password method of a user authentication request (<code>AuthEvent</code>): change flag, password and, when
 * the flag is set, the new password.
 */
public final class LeadingCodecPart implements MessageCodecPart {

    public String getName() {
        return AuthEvent.defaultName;
    }

    public Class[] getMessageClasses() {
        return new Class[]{AuthEvent.class};
    }

    public void write(CountedMessage message, OutputStream out) throws IOException {
        AuthEvent request = (AuthEvent) message;
        BooleanValue.writeFlag(request.getPasswordBytes() != null, out);
        ByteArrayCodec.writeBytes(request.getUsernameBytes(), out);
        if (request.getPasswordBytes() != null) {
            ByteArrayCodec.writeBytes(request.getPasswordBytes(), out);
        }
    }

    public CountedMessage read(ServiceContext context, byte[] user, byte[] service, byte[] method, InputStream in)
            throws IOException {
        boolean change = BooleanValue.readFlag(in);
        byte[] password = ByteArrayCodec.readBytes(in);
        byte[] newPassword = change ? ByteArrayCodec.readBytes(in) : null;
        return new AuthEvent(context, user, service, password, newPassword);
    }
}
