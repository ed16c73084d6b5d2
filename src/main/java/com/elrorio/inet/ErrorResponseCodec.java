package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

/**
 * Receiving side of SCP: the sender reports a warning (1); the transfer ends with its text.
 */
public final class ErrorResponseCodec extends MessageHandler {

    @Override
    public Class getMessageClass() {
        return NamedValue.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession session) throws IOException {
        checkMessageType(message);
        throw new IOException(((NamedValue) message).getValue());
    }
}
