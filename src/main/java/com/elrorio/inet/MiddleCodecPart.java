package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The public key method of a user authentication request (<code>HostKeyMessage</code>): signature flag, algorithm
 * name, public key blob and, when the flag is set, the signature.
 */
public final class MiddleCodecPart implements MessageCodecPart {

    public String getName() {
        return HostKeyMessage.DEFAULT_THIRD_TEXT;
    }

    public Class[] getMessageClasses() {
        return new Class[]{HostKeyMessage.class};
    }

    public void write(CountedMessage message, OutputStream out) throws IOException {
        HostKeyMessage request = (HostKeyMessage) message;
        BooleanValue.writeFlag(request.getOptionalData() != null, out);
        ByteArrayCodec.writeBytes(request.getIdentity(), out);
        ByteArrayCodec.writeBytes(request.getSignature(), out);
        if (request.getOptionalData() != null) {
            ByteArrayCodec.writeBytes(request.getOptionalData(), out);
        }
    }

    public CountedMessage read(ServiceContext context, byte[] user, byte[] service, byte[] method, InputStream in)
            throws IOException {
        boolean signed = BooleanValue.readFlag(in);
        byte[] algorithm = ByteArrayCodec.readBytes(in);
        byte[] key = ByteArrayCodec.readBytes(in);
        byte[] signature = signed ? ByteArrayCodec.readBytes(in) : null;
        return new HostKeyMessage(context, user, service, algorithm, key, signature);
    }
}
