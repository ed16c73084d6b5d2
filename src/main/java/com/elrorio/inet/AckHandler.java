package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

/**
 * Receiving side of SCP: an acknowledgement needs no answer.
 */
public final class AckHandler extends MessageHandler {

    @Override
    public Class getMessageClass() {
        return NullHandler.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession session) {
        checkMessageType(message);
    }
}
