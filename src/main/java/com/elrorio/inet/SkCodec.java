package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SCP acknowledgement: the single byte 0.
 */
public final class SkCodec extends AbstractCodec2 {
    private static final byte TYPE_CODE = 0;
    private static final NullHandler INSTANCE = new NullHandler();

    @Override
    public byte getTypeId() {
        return TYPE_CODE;
    }

    @Override
    public Class getMessageClass() {
        return NullHandler.class;
    }

    @Override
    public ProtocolMarker read(InputStream stream) {
        return INSTANCE;
    }

    @Override
    public void write(ProtocolMarker message, OutputStream stream) throws IOException {
        checkClass(message);
        stream.write(TYPE_CODE);
    }
}
