package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

/**
 * Receiving side of SCP: the sender reports a fatal error (2); the transfer ends with its text.
 */
public final class DirectoryEndHandler extends MessageHandler {

    @Override
    public Class getMessageClass() {
        return NamedValue2.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession session) throws IOException {
        checkMessageType(message);
        throw new IOException(((NamedValue2) message).getValue());
    }
}
