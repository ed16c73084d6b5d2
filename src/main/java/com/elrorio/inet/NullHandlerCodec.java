package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NullHandlerCodec extends AbstractCodec2 {

    private static final byte TYPE_ID = 0;

    private static final NullHandler INSTANCE = new NullHandler();

    @Override
    public byte getTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class getMessageClass() {
        return NullHandler.class;
    }

    @Override
    public ProtocolMarker read(InputStream in) {
        return INSTANCE;
    }

    @Override
    public void write(ProtocolMarker message, OutputStream out) throws IOException {
        checkClass(message);
        out.write(TYPE_ID);
    }
}
